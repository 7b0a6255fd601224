// Stand-in for the vendor SDK's com.ws.sdk.api.IOperationCallBack (not served by any registry):
// outcome of an asynchronous device operation, reported from the SDK's worker thread.
package com.ws.sdk.api;

public interface IOperationCallBack {
    void onSucceeded();

    void onFailed(String message);
}
