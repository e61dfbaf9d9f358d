/*
 * Creates an Open Measurement ad session for a native video ad from the VAST verifications of a
 * VastAd and the OM SDK script content, then signals its load events. startAdSession builds the
 * context through buildContext and creates the session. It then attaches the view, creates
 * AdEvents and MediaEvents from the session, calls a() on the session, signals loaded with skip
 * data from the ad's video progress and then calls a() on the events. createAdEvents wraps the
 * stored MediaEvents in a VideoEventReporter. Before startAdSession has run it returns only the
 * default listener.
 */
package com.draratix.android.sdk.openmeasurement;

import android.text.TextUtils;
import android.view.View;

import com.draratix.android.sdk.events.ViewingEventListener;
import com.draratix.android.sdk.listener.ListenerHolder;
import com.draratix.android.sdk.preload.VastAd;
import com.draratix.android.sdk.preload.VastVerification;
import com.draratix.android.sdk.preload.VastVerificationResource;
import com.draratix.android.sdk.preload.VastVideoProgress;
import com.draratix.android.sdk.utility.Logger;
import com.iab.omid.library.jungroup.adsession.AdEvents;
import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration;
import com.iab.omid.library.jungroup.adsession.AdSessionContext;
import com.iab.omid.library.jungroup.adsession.AdSessionContextType;
import com.iab.omid.library.jungroup.adsession.CreativeType;
import com.iab.omid.library.jungroup.adsession.ImpressionType;
import com.iab.omid.library.jungroup.adsession.Owner;
import com.iab.omid.library.jungroup.adsession.Partner;
import com.iab.omid.library.jungroup.adsession.VerificationScriptResource;
import com.iab.omid.library.jungroup.adsession.l;
import com.iab.omid.library.jungroup.adsession.media.MediaEvents;
import com.iab.omid.library.jungroup.adsession.media.VastProperties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import java.net.URL;
import java.util.ArrayList;

/**
 * Open measurement Ad Session implementation for native ads.
 */
public final class NativeOmSession implements OmAdSession {
  @NotNull
  public final Partner omPartner;
  /**
   * An empty script makes buildContext return null, and then no session is created.
   */
  @NotNull
  public final String omJsContent;
  @NotNull
  public final VastAd vastAd;
  /**
   * More than 256 characters makes buildContext throw IllegalArgumentException, which
   * startAdSession logs.
   */
  @NotNull
  public final String customReferenceData;
  @NotNull
  public final ListenerHolder assertHandler;
  /**
   * The ad session object.
   */
  @Nullable
  public AdSession adSession;
  /**
   * The ad lifecycle events object.
   */
  @Nullable
  public AdEvents adSessionEvents;
  /**
   * The video playback media events object.
   */
  @Nullable
  public MediaEvents mediaEvents;

  public NativeOmSession(@NotNull Partner omPartner,
      @NotNull String omJsContent, @NotNull VastAd vastAd, @NotNull String customReferenceData,
      @NotNull ListenerHolder assertHandler) {
    this.omPartner = omPartner;
    this.omJsContent = omJsContent;
    this.vastAd = vastAd;
    this.customReferenceData = customReferenceData;
    this.assertHandler = assertHandler;
  }

  @Nullable
  @Override
  public final AdSession getAdSession() {
    return this.adSession;
  }

  @Override
  public final void cleanUp() {
    // Only adSession is cleared. adSessionEvents and mediaEvents keep what startAdSession made, so
    // createAdEvents still wraps them after cleanUp.
    this.adSession = null;
  }

  @Override
  public final void startAdSession(@NotNull View adView) {
    Owner ownerNative = Owner.NATIVE;
    ArrayList<VastVerification> verifications = vastAd.getVerifications();

    try {
      // A null result from an empty script is logged below. An IllegalArgumentException thrown
      // from here is logged by the catch.
      AdSessionContext adSessionContext = buildContext(verifications);

      if (adSessionContext == null) {
        Logger.e("OM AdSessionContext is null.");
      } else {
        AdSessionConfiguration adSessionConfiguration =
            AdSessionConfiguration.createAdSessionConfiguration(
                CreativeType.VIDEO,
                ImpressionType.BEGIN_TO_RENDER, ownerNative, ownerNative);

        // A session can only be created once the OM SDK has been activated
        if (!com.iab.omid.library.jungroup.a.a.a) {
          // The IllegalArgumentException handler does not catch this, so it leaves the method
          // before the view is attached or any event is sent.
          throw new IllegalStateException("Method called before OM SDK activation");
        }

        this.adSession = new l(adSessionConfiguration, adSessionContext);
      }
    } catch (IllegalArgumentException e) {
      Logger
          .e("Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
    }

    // Runs even when no session was created.
    attachAdView(adView);

    AdSession adSession = this.adSession;
    if (adSession != null) {
      try {
        // If creating AdEvents throws, mediaEvents stays null as well, and createAdEvents falls
        // back to the default listener.
        this.adSessionEvents = AdEvents.createAdEvents(adSession);
        this.mediaEvents = MediaEvents.createMediaEvents(this.adSession);
      } catch (IllegalArgumentException | IllegalStateException e) {
        Logger.e(
            "Error creating ad or video events with error msg - " + e.getLocalizedMessage());
      }
    }

    AdSession omAdSession = getAdSession();

    if (omAdSession != null) {
      // Runs after both event objects exist and before either of the signals below is sent.
      omAdSession.a();
    }

    try {
      AdEvents omAdSessionEvents = adSessionEvents;
      if (omAdSessionEvents != null) {
        VastVideoProgress videoProgress = vastAd.videoProgress;

        VastProperties videoLoadEvent;

        // The ad is skippable only when the offset is non-zero and before the end. Offset 5000
        // with duration 30000 gives 5.0 seconds. Offset 0, or offset 30000 with duration 30000,
        // takes this branch instead.
        if (!(videoProgress.offset != 0L && videoProgress.offset < videoProgress.duration)) {
          videoLoadEvent = new VastProperties(false, null);
        } else {
          // The offset in milliseconds becomes seconds: 5500 gives 5.5, and 800 gives 0.8.
          Float skipOffset = Float.valueOf(videoProgress.offset / 1000f);
          videoLoadEvent = new VastProperties(true, skipOffset);
        }

        omAdSessionEvents.loaded(videoLoadEvent);
      }
    } catch (Exception e) {
      Logger.e("Error signaling ad load event with error msg - " + e.getLocalizedMessage());
    }

    try {
      AdEvents omAdSessionEvents = adSessionEvents;
      if (omAdSessionEvents != null) {
        // Sent only after loaded. The error text below calls this step the impression.
        omAdSessionEvents.a();
      }
    } catch (IllegalArgumentException | IllegalStateException e) {
      Logger.e(
          "Error signaling impression with error msg - " + e.getLocalizedMessage());
    }
  }

  /**
   * Returns null without reading the verifications when omJsContent is empty. Otherwise each
   * resource of each verification becomes one VerificationScriptResource. A bad URL or a missing
   * key drops only that resource, so two resources where one has a malformed URL give a list of
   * one.
   */
  public final AdSessionContext buildContext(ArrayList<VastVerification> verifications) {
    AdSessionContext adSessionContext = null;

    if (omJsContent.length() != 0) {

      ArrayList<VerificationScriptResource> verificationScriptResources = new ArrayList();

      for (VastVerification it : verifications) {
        for (VastVerificationResource verificationResource : it.resources) {
          try {
            VerificationScriptResource resource;
            // When parameters are present, both the vendor key and the parameters must be
            // non-empty. An empty parameter string is rejected, not treated as absent.
            if (it.verificationParameters != null) {
              String vendorKey = it.vendorKey;
              URL url = new URL(verificationResource.url);
              String param = it.verificationParameters;
              if (TextUtils.isEmpty(vendorKey)) {
                throw new IllegalArgumentException("VendorKey is null or empty");
              }
              if (TextUtils.isEmpty(param)) {
                throw new IllegalArgumentException("VerificationParameters is null or empty");
              }
              resource = new VerificationScriptResource(vendorKey, url, param);
            } else {
              // Without parameters only the URL is kept, with no vendor key.
              URL url = new URL(verificationResource.url);
              resource = new VerificationScriptResource(null, url, null);
            }

            verificationScriptResources.add(resource);
          } catch (Exception e) {
            Logger.e(
                "Error converting vast AdVerification to OM VerificationScriptResource - " + e
                .getLocalizedMessage());
          }
        }
      }

      com.iab.omid.library.jungroup.d.d.a("Partner is null", omPartner);
      com.iab.omid.library.jungroup.d.d.a("OM SDK JS script content is null", omJsContent);
      // 256 characters pass and 257 throw. The exception leaves buildContext and reaches the
      // handler in startAdSession.
      if (customReferenceData != null && customReferenceData.length() > 256) {
        throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
      }

      adSessionContext =
          new AdSessionContext(omPartner, null, omJsContent,
              verificationScriptResources, customReferenceData, AdSessionContextType.NATIVE);
    }
    return adSessionContext;
  }

  @Override
  public final ViewingEventListener createAdEvents(float volume) {
    ViewingEventListener listener;
    MediaEvents events = this.mediaEvents;
    if (events == null) {
      listener = new OmAdSession.DefaultAdEvents();
    } else {
      listener = new VideoEventReporter(events, volume);
    }

    return listener;
  }
}
