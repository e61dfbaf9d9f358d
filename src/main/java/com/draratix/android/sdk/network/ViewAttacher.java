package com.draratix.android.sdk.network;

import com.draratix.android.sdk.activity.DraraTixBaseViewController;

/**
 * Accepts a view controller and redirect settings to attach.
 */
public interface ViewAttacher {

    void attachView(DraraTixBaseViewController baseViewController);

    void attachRedirectSettings(RedirectSettings redirectSettings);

}
