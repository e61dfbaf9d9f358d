package com.draratix.android.sdk.network;

/**
 * The network bridge the script calls as HYPRNativeNetworkController.
 */
public interface NetworkTask {
    void cancelRequest(String id);

    void sendRequest(String id, String url, String body, String method, String connectionConfiguration, String callback);
}
