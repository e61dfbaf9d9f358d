/*
 * Holds at most one measurement session in adSession and routes controller calls to it.
 * startSession builds an HtmlOmSession for a WebView, and startNativeSession builds a
 * NativeOmSession for a VideoView. Both refuse while a session is held, so endSession, which
 * finishes the session and clears the field, must run before another session can start. The
 * obstruction calls act on the held session, do nothing without one, and log an
 * IllegalArgumentException instead of throwing it. Coroutines launched on this object run in the
 * context of the supplied coroutineScope.
 */
package com.draratix.android.sdk.openmeasurement;

import kotlin.coroutines.CoroutineContext;
import kotlin.jvm.internal.Intrinsics;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.VideoView;

import com.draratix.android.sdk.events.ViewingEventListener;
import com.draratix.android.sdk.listener.ListenerHolder;
import com.draratix.android.sdk.network.NetworkController;
import com.draratix.android.sdk.preload.VastAd;
import com.draratix.android.sdk.utility.Logger;

import kotlinx.coroutines.CoroutineDispatcher;
import kotlinx.coroutines.CoroutineScope;

import org.json.JSONException;

public final class DefaultOpenMeasurementController implements OpenMeasurementController, CoroutineScope {
    public final com.iab.omid.library.jungroup.adsession.Partner omPartner;
    public final CoroutineScope coroutineScope;
    public final String omSdkUrl;
    public final ListenerHolder assertHelper;
    public final NetworkController networkController;
    public final CoroutineDispatcher ioDispatcher;
    public final Context context;
    /**
     * Script text handed to NativeOmSession; startNativeSession will not start a session while it
     * is null or empty.
     */
    public String omSdkJs;

    /**
     * The current session, or null when none runs; both start methods treat a non-null value as
     * busy, and endSession resets it.
     */
    public OmAdSession adSession;

    /**
     * All seven arguments must be non-null, and the check for assertHelper reports the parameter
     * name "assert".
     */
    public DefaultOpenMeasurementController(com.iab.omid.library.jungroup.adsession.Partner omPartner, NetworkController networkController, ListenerHolder assertHelper, String omSdkUrl, Context context, CoroutineScope coroutineScope, CoroutineDispatcher ioDispatcher) {
        Intrinsics.checkNotNullParameter(omPartner, "omPartner");
        Intrinsics.checkNotNullParameter(networkController, "networkController");
        Intrinsics.checkNotNullParameter(assertHelper, "assert");
        Intrinsics.checkNotNullParameter(omSdkUrl, "omSdkUrl");
        Intrinsics.checkNotNullParameter(context, "context");
        Intrinsics.checkNotNullParameter(coroutineScope, "coroutineScope");
        Intrinsics.checkNotNullParameter(ioDispatcher, "ioDispatcher");
        this.omPartner = omPartner;
        this.networkController = networkController;
        this.assertHelper = assertHelper;
        this.omSdkUrl = omSdkUrl;
        this.context = context;
        this.coroutineScope = coroutineScope;
        this.ioDispatcher = ioDispatcher;
    }

    @Override
    public final void startSession(WebView webView, String sessionData) {
        Intrinsics.checkNotNullParameter(sessionData, "sessionData");
        Intrinsics.checkNotNullParameter(webView, "webView");
        this.assertHelper.assertOnMainThread();
        // A second start while a session is held is ignored, so the first session keeps its state
        // and its WebView.
        if (this.adSession != null) {
            Logger.d("Existing Ad Session already exists.");
            return;
        }
        try {
            HtmlOmSession htmlOmSession = new HtmlOmSession(this.omPartner, sessionData);
            // Assigned before startAdSession so that the catch can clear it: a JSONException
            // during the start leaves no half-started session blocking later starts.
            adSession = htmlOmSession;
            htmlOmSession.startAdSession(webView);
        } catch (JSONException e) {
            Logger.d("Error starting js om ad session - " + e.getLocalizedMessage());
            adSession = null;
        }
    }

    @Override
    public final boolean startNativeSession(VideoView adView, VastAd vastAd, String customData) {
        Intrinsics.checkNotNullParameter(adView, "adView");
        Intrinsics.checkNotNullParameter(vastAd, "vastAd");
        Intrinsics.checkNotNullParameter(customData, "customData");
        this.assertHelper.assertOnMainThread();
        if (this.adSession != null) {
            Logger.d("Existing Ad Session already exists.");
            return false;
        }
        String omSdkJs = this.omSdkJs;
        // Example: omSdkJs null or "" logs, returns false and creates no session.
        if (omSdkJs == null || omSdkJs.length() == 0) {
            Logger.d("OM JS does not exist or is empty");
            return false;
        }
        try {
            com.iab.omid.library.jungroup.adsession.Partner partner = this.omPartner;
            String s = this.omSdkJs;
            Intrinsics.checkNotNull(s);
            OmAdSession nativeOmSession = new NativeOmSession(partner, s, vastAd, customData, this.assertHelper);
            // Stored before startAdSession runs; true is returned only when the start finishes
            // without a JSONException, and the catch logs and returns false.
            this.adSession = nativeOmSession;
            nativeOmSession.startAdSession(adView);
            return true;
        } catch (JSONException e) {
            Logger.d("Error starting native om ad session - " + e.getLocalizedMessage());
            return false;
        }
    }

    @Override
    public final void removeAllObstructions() {
        this.assertHelper.assertOnMainThread();
        try {
            // With no session this does nothing, and an IllegalArgumentException from the session
            // is logged as an error rather than thrown to the caller.
            OmAdSession omAdSession = this.adSession;
            if (omAdSession != null) {
                omAdSession.removeAllObstructions();
            }
        }
        catch (IllegalArgumentException e) {
            Logger.e("Error removing all friendly obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public final void registerObstruction(View friendlyObstruction, com.iab.omid.library.jungroup.adsession.g purpose, String reasonDetail) {
        Intrinsics.checkNotNullParameter(friendlyObstruction, "friendlyObstruction");
        Intrinsics.checkNotNullParameter(purpose, "purpose");
        this.assertHelper.assertOnMainThread();
        try {
            // Without a session no view is registered and no error is reported.
            OmAdSession omAdSession = this.adSession;
            if (omAdSession != null) {
                omAdSession.registerObstruction(friendlyObstruction, purpose);
            }
        }
        catch (IllegalArgumentException e) {
            Logger.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public final ViewingEventListener createAdEvents(float volume) {
        OmAdSession omAdSession = this.adSession;
        ViewingEventListener adEvents;
        // The fallback covers both no session and a session that returns null, so callers always
        // get a non-null listener.
        if (omAdSession != null && (adEvents = omAdSession.createAdEvents(volume)) != null) {
            return adEvents;
        }
        return new EmptyAdEvents();
    }

    @Override
    public final void removeObstruction(View friendlyObstruction) {
        Intrinsics.checkNotNullParameter(friendlyObstruction, "friendlyObstruction");
        this.assertHelper.assertOnMainThread();
        try {
            // Like the other obstruction calls, a missing session makes this a no-op.
            OmAdSession omAdSession = this.adSession;
            if (omAdSession != null) {
                omAdSession.removeObstruction(friendlyObstruction);
            }
        }
        catch (IllegalArgumentException e) {
            Logger.e("Error removing registered obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    @Override
    public final void endSession() {
        this.assertHelper.assertOnMainThread();
        OmAdSession omAdSession = this.adSession;
        if (omAdSession != null) {
            omAdSession.finishSession();
        }
        // Cleared even when no session existed, so endSession can be called repeatedly; after it,
        // either start method may create a new session.
        this.adSession = null;
    }

    @Override
    public final CoroutineContext getCoroutineContext() {
        // Coroutines launched with this object as scope inherit coroutineScope's context,
        // including its job and dispatcher.
        return this.coroutineScope.getCoroutineContext();
    }

    /**
     * The listener returned when there is no session; it declares no members of its own.
     */
    public static final class EmptyAdEvents implements ViewingEventListener {
    }
}
