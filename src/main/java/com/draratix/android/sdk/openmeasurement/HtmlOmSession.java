/*
 * Creates an Open Measurement ad session for an HTML ad shown in a WebView, using a JSON string
 * given at construction. startAdSession parses that string, builds the session context and
 * configuration, stores the new session, attaches the view and then calls a() on the stored
 * session. getAdSession returns the stored session, which is null before a successful start and
 * after cleanUp.
 */
package com.draratix.android.sdk.openmeasurement;

import android.view.View;
import android.webkit.WebView;

import com.draratix.android.sdk.utility.JsonUtils;
import com.draratix.android.sdk.utility.Logger;
import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.AdSessionConfiguration;
import com.iab.omid.library.jungroup.adsession.AdSessionContext;
import com.iab.omid.library.jungroup.adsession.AdSessionContextType;
import com.iab.omid.library.jungroup.adsession.CreativeType;
import com.iab.omid.library.jungroup.adsession.ImpressionType;
import com.iab.omid.library.jungroup.adsession.Owner;
import com.iab.omid.library.jungroup.adsession.Partner;
import com.iab.omid.library.jungroup.adsession.l;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Open measurement Ad Session implementation for html ads.
 */
public final class HtmlOmSession implements OmAdSession {
  @NotNull
  public final Partner partner;

  /**
   * JSON text read in startAdSession. It must hold a boolean forVideo and may hold a string
   * customData; otherwise parsing throws JSONException out of that method.
   */
  @NotNull
  public final String sessionData;

  @Nullable
  public AdSession session;

  public HtmlOmSession(@NotNull Partner omPartner,
      @NotNull String sessionData) {
    partner = omPartner;
    this.sessionData = sessionData;
  }

  @Nullable
  @Override
  public final AdSession getAdSession() {
    return session;
  }

  @Override
  public final void cleanUp() {
    this.session = null;
  }

  @Override
  public final void startAdSession(@NotNull View adView) throws JSONException {
    JSONObject data = new JSONObject(sessionData);

    boolean isVideo = data.getBoolean("forVideo");
    String customData = JsonUtils.getStringOrNull("customData", data);
    // A video ad gets JAVASCRIPT as the media owner and any other ad gets NONE. The impression
    // owner is JAVASCRIPT in both cases.
    Owner mediaOwner = isVideo ? Owner.JAVASCRIPT : Owner.NONE;
    // The cast throws ClassCastException when adView is not a WebView, before any session is
    // built.
    WebView webView = (WebView) adView;

    try {
      com.iab.omid.library.jungroup.d.d.a("Partner is null", partner);
      com.iab.omid.library.jungroup.d.d.a("WebView is null", webView);
      // Reference data of 256 characters passes and 257 throws. The catch below logs that case and
      // leaves the session field unchanged.
      if (customData != null && customData.length() > 256) {
        throw new IllegalArgumentException("CustomReferenceData is greater than 256 characters");
      }

      AdSessionContext adSessionContext =
          new AdSessionContext(partner, webView, null, null, customData,
              AdSessionContextType.HTML);

      AdSessionConfiguration adSessionConfiguration =
          AdSessionConfiguration.createAdSessionConfiguration(
              CreativeType.DEFINED_BY_JAVASCRIPT,
              ImpressionType.DEFINED_BY_JAVASCRIPT, Owner.JAVASCRIPT,
              mediaOwner);

      // A session can only be created once the OM SDK has been activated
      if (!com.iab.omid.library.jungroup.a.a.a) {
        // The catch below handles only IllegalArgumentException, so this exception leaves the
        // method before attachAdView runs.
        throw new IllegalStateException("Method called before OM SDK activation");
      }

      session = new l(adSessionConfiguration, adSessionContext);
    } catch (IllegalArgumentException e) {
      Logger
          .e("Error creating or configuring open measurement ad session: " + e.getLocalizedMessage());
    }

    // Runs whether or not a session was created above.
    attachAdView(adView);

    AdSession omAdSession = getAdSession();

    if (omAdSession != null) {
      omAdSession.a();
    }
  }
}
