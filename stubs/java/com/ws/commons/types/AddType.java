// Stand-in for the vendor's com.ws.commons.types.AddType (not served by any registry): the kind of
// timer rows a list shows.
package com.ws.commons.types;

public enum AddType {
    ADD_NORM,
    ADD_DAYNIGHT
}
