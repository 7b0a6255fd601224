// Stand-in for the vendor SDK's com.ws.sdk.api.IGroup (not served by any registry): a group of
// devices that commands go to together.
package com.ws.sdk.api;

public interface IGroup {
    int size();
}
