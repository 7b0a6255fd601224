// Stand-in for the vendor SDK's com.ws.sdk.api.TimerType (not served by any registry).
package com.ws.sdk.api;

public enum TimerType {
    ALARM,
    COUNTDOWN
}
