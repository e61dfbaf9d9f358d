package com.draratix.android.sdk.network;

/**
 * Receives whether redirects should be followed.
 */
public interface RedirectSettings {

    void setFollowRedirect(boolean followRedirect);
}
