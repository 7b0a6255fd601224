// Stand-in for the vendor's com.ws.utils.result.ResultFlag (not served by any registry): a mutable
// hit/miss flag shared between a gesture and its animation.
package com.ws.utils.result;

public class ResultFlag {
    public volatile boolean hit = false;
}
