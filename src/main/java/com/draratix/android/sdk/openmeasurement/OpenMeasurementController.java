/*
 * Controls measurement sessions for web-based ads in a WebView and native video ads in a
 * VideoView, and registers views that overlap the ad as obstructions. startNativeSession reports
 * success as a boolean, while startSession returns nothing.
 */
package com.draratix.android.sdk.openmeasurement;

import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.draratix.android.sdk.events.ViewingEventListener;
import com.draratix.android.sdk.preload.VastAd;

public interface OpenMeasurementController {
    void startSession(WebView webView, String sessionData);

    boolean startNativeSession(VideoView videoView, VastAd vastAd, String customData);

    ViewingEventListener createAdEvents(float volume);

    void endSession();

    void registerObstruction(View view, com.iab.omid.library.jungroup.adsession.g purpose, String reasonDetail);

    void removeAllObstructions();

    void removeObstruction(View view);
}
