/*
 * Drives fullscreen presentation end to end under Robolectric against the local ad server. Each
 * test calls show() on a placement, follows the activity the SDK starts, and checks what the
 * RecordingListener and the server then see. Several tests start the server with a fixture text
 * replaced to reach other offer types or failure paths. Started activities are picked up with
 * started(...) and driven through their ActivityController. Tests that await the closed event
 * first take the viewer through pause, stop and destroy. Script state is read through script(...),
 * and request bodies through posted.
 */
package com.draratix.android.sdk.presentation;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.script;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.show;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.started;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.text.InputType;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity;
import com.draratix.android.sdk.activity.ViewModelHolder;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.jsbridge.AdEventBridge;
import com.draratix.android.sdk.model.ad.AdImpl;
import com.draratix.android.sdk.model.ad.AdWithTrafficHeader;
import com.draratix.android.sdk.model.ad.PreloadAd;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.util.Arrays;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import server.AdServerStandIn;

/** Showing a fullscreen ad: offer viewer, end of the ad, offer types, no-ad screen, required information. */
@RunWith(RobolectricTestRunner.class)
public class PresentationTest {
    /**
     * Records the ad listener's callbacks as strings such as closed true; tests compare whole
     * lists, so both order and absence of extra events are checked.
     */
    private final RecordingListener listener = new RecordingListener();

    private static Intent nextStarted() {
        // Takes the next activity started from the application; null means nothing was launched.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static String posted(AdServerStandIn server, String path) {
        // Concatenates the bodies of every request to the path in arrival order; with no request
        // the result is the empty string, which cancellingRequiredInfoClosesTheAd relies on.
        return server.requests().stream().filter(r -> r.path.equals(path)).map(r -> r.body).reduce("", String::concat);
    }

    private static WebView webView(DraraTixOfferViewerActivity activity) {
        // The offer's web view sits inside the container found by WEB_VIEW_CONTAINER_ID.
        return ((WebViewContainer) activity.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID)).getWebView();
    }

    @Test
    public void offerViewerLoadsCatalogFrameWithBridgesAndHandsPresenterToScript() throws Exception {
        try (AdServerStandIn server = startServer()) {
            show("rewarded_main", listener);
            // Wraps publishEvent so each event name and its JSON arguments are pushed onto
            // ViewModelController.seen before the original runs with the same arguments.
            script("(function () { var publish = ViewModelController.publishEvent; ViewModelController.seen = [];"
                    + " ViewModelController.publishEvent = function (id, name, args) {"
                    + " this.seen.push(name + JSON.stringify(args)); return publish.apply(this, arguments); }; })()");
            ActivityController<DraraTixOfferViewerActivity> offer = started(DraraTixOfferViewerActivity.class);
            DraraTixOfferViewerActivity activity = offer.get();
            WebView webView = webView(activity);
            assertEquals(server.baseUrl() + "/offers/offer-rewarded-1", shadowOf(webView).getLastLoadedUrl());
            assertTrue(shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge") instanceof AdEventBridge);
            assertNotNull(shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge"));
            // For a plain offer, the view model holds the parsed ad as an AdImpl.
            assertTrue(ViewModelHolder.INSTANCE.getOfferViewModel().getAd() instanceof AdImpl);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
            // The script attaches its presenter to view model vm1 asynchronously, and the back
            // press below needs it there.
            waitFor(() -> Boolean.TRUE.equals(script("ViewModelController.getViewModel('vm1').presenter !== null")));
            assertEquals(Arrays.asList("available", "started"), listener.events);
            // The back key reaches the script, which closes the offer through the presenter.
            activity.onBackPressed();
            waitFor(activity::isFinishing);
            // Pausing hides the container, which yields the last recorded event,
            // containerVisibleChange with visible false.
            offer.pause();
            // Width and height are matched as any digits because they depend on the emulated
            // screen.
            assertTrue(String.valueOf(script("ViewModelController.seen.join(' ')")).matches("containerVisibleChange\\[\\{\"visible\":true}]"
                    + " containerSizeChange\\[\\{\"width\":\\d+,\"height\":\\d+}] onBackButtonPressed\\[] containerVisibleChange\\[\\{\"visible\":false}]"));
        }
    }

    @Test
    public void pagePayoutAndCloseRewardAndCloseFinished() throws Exception {
        try (AdServerStandIn server = startServer()) {
            ActivityController<DraraTixOfferViewerActivity> offer = showOffer("rewarded_main", listener);
            waitFor(() -> Boolean.TRUE.equals(script("ViewModelController.getViewModel('vm1').presenter !== null")));
            AdEventBridge bridge = (AdEventBridge) shadowOf(webView(offer.get())).getJavascriptInterface("DraraTixAdEventBridge");
            // Calls the bridge method directly, as the page would, to report the payout.
            bridge.payoutComplete();
            waitFor(() -> listener.events.contains("rewarded coins 10"));
            bridge.closeAd();
            waitFor(offer.get()::isFinishing);
            offer.pause().stop().destroy();
            waitFor(() -> listener.events.contains("closed true"));
            // The reward comes before the close, and closed is true because the payout completed.
            assertEquals(Arrays.asList("available", "started", "rewarded coins 10", "closed true"), listener.events);
        }
    }

    @Test
    public void closingUnfinishedOfferClosesFalseAndDisplayErrorsReachListenerAndServer() throws Exception {
        try (AdServerStandIn server = startServer()) {
            ActivityController<DraraTixOfferViewerActivity> offer = showOffer("rewarded_main", listener);
            // Destroying the viewer with no payout reports closed false.
            offer.pause().stop().destroy();
            waitFor(() -> listener.events.contains("closed false"));
            assertEquals(Arrays.asList("available", "started", "closed false"), listener.events);

            listener.events.clear();
            // A show that cannot display reports only the display error to the listener, with no
            // started or closed, and also posts a HYPRErrorAdDisplay client error.
            DraraTixCore.getPlacement("interstitial_main").setListener(listener).show();
            // The client error is posted asynchronously, so it is awaited on the server.
            waitFor(() -> posted(server, "/client_errors").contains("HYPRErrorAdDisplay"));
            assertEquals(Arrays.asList("displayError DISPLAY_ERROR"), listener.events);

            listener.events.clear();
            DraraTixCore.getPlacement("nowhere_main").setListener(listener).show();
            // An unknown placement is answered at once, with no wait: started, the error, then
            // closed false.
            assertEquals(Arrays.asList("started", "displayError PLACEMENT_DOES_NOT_EXIST", "closed false"), listener.events);
        }
    }

    @Test
    public void webTrafficOfferShowsFooterWithHeaderValue() throws Exception {
        // Turns the rewarded offer into a web_traffic offer with a header value and an enabled
        // footer.
        try (AdServerStandIn server = startServer("ads/rewarded_main.json", "\"type\": \"offer\",", "\"type\": \"web_traffic\","
                + " \"web_traffic_header\": {\"value\": \"Page 1 of 2\"}, \"footer\": {\"enabled\": true, \"text\": \"Sponsored\"},")) {
            DraraTixOfferViewerActivity activity = showOffer("rewarded_main", listener).get();
            AdWithTrafficHeader ad = (AdWithTrafficHeader) ViewModelHolder.INSTANCE.getOfferViewModel().getAd();
            assertEquals("Page 1 of 2", ad.webTrafficHeader.value);
            TextView footer = activity.findViewById(DraraTixOfferViewerActivity.FOOTER_ID);
            // The footer shows the header value and the footer text on separate lines.
            assertEquals("Page 1 of 2\nSponsored", footer.getText().toString());
        }
    }

    @Test
    public void mraidOfferCarriesPreloadPlayerUrlAndLandscapeIsApplied() throws Exception {
        // Turns the interstitial offer into an mraid offer with a preload player URL and landscape
        // orientation.
        try (AdServerStandIn server = startServer("ads/interstitial_main.json", "\"type\": \"offer\",", "\"type\": \"mraid\","
                + " \"preload_player_url\": \"{{base_url}}/offers/preload\", \"allowed_orientation\": \"landscape\",")) {
            DraraTixOfferViewerActivity activity = showOffer("interstitial_main", listener).get();
            PreloadAd ad = (PreloadAd) ViewModelHolder.INSTANCE.getOfferViewModel().getAd();
            assertEquals(server.baseUrl() + "/offers/preload", ad.preloadPlayerUrl);
            assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, activity.getRequestedOrientation());
            // The web view loads the preload player URL, with {{base_url}} already replaced by the
            // server's base URL, as the assertion above shows.
            assertEquals(server.baseUrl() + "/offers/preload", shadowOf(webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void unparsableOfferOpensNothingDismissesAndSendsClientError() throws Exception {
        // Deletes the offer's id line, leaving the offer unparsable.
        try (AdServerStandIn server = startServer("ads/rewarded_main.json", "\"id\": \"offer-rewarded-1\",", "")) {
            show("rewarded_main", listener);
            waitFor(() -> listener.events.contains("closed false"));
            assertEquals(Arrays.asList("available", "started", "displayError DISPLAY_ERROR", "closed false"), listener.events);
            waitFor(() -> posted(server, "/client_errors").contains("HYPRErrorTypeJSONParsingFailure"));
            // No activity was launched for the broken offer.
            assertNull(nextStarted());
        }
    }

    @Test
    public void requiredInfoFormSendsEnteredValuesThenShowsOffer() throws Exception {
        try (AdServerStandIn server = startServer()) {
            show("required_info_main", listener);
            DraraTixRequiredInformationActivity form = started(DraraTixRequiredInformationActivity.class).get();
            assertEquals("Tell us about you", ((TextView) form.findViewById(DraraTixRequiredInformationActivity.TITLE_ID)).getText().toString());
            assertEquals("Answers go to the advertiser.", ((TextView) form.findViewById(DraraTixRequiredInformationActivity.FOOTER_ID)).getText().toString());
            // Form fields are found by tag, and each tag is the field's name in the request body.
            EditText birthday = form.getWindow().getDecorView().findViewWithTag("birthday");
            EditText household = form.getWindow().getDecorView().findViewWithTag("household");
            RadioGroup car = form.getWindow().getDecorView().findViewWithTag("car");
            // A date field gets the date input type; a number field gets the numeric one.
            assertEquals(InputType.TYPE_CLASS_DATETIME | InputType.TYPE_DATETIME_VARIATION_DATE, birthday.getInputType());
            assertEquals(InputType.TYPE_CLASS_NUMBER, household.getInputType());
            assertEquals("No", ((TextView) car.getChildAt(1)).getText().toString());
            birthday.setText("2000-01-31");
            household.setText("3");
            // Checks the first radio option, which is posted as the string 1.
            car.check(car.getChildAt(0).getId());
            form.findViewById(DraraTixRequiredInformationActivity.SUBMIT_BUTTON_ID).performClick();
            DraraTixOfferViewerActivity offer = started(DraraTixOfferViewerActivity.class).get();
            // The entered values are posted as params keyed by field name, and the offer viewer
            // then opens on the offer's URL.
            assertTrue(posted(server, "/required_info").contains("\"params\":{\"birthday\":\"2000-01-31\",\"car\":\"1\",\"household\":\"3\"}"));
            assertEquals(server.baseUrl() + "/offers/offer-required-info-1", shadowOf(webView(offer)).getLastLoadedUrl());
        }
    }

    @Test
    public void cancellingRequiredInfoClosesTheAd() throws Exception {
        try (AdServerStandIn server = startServer()) {
            show("required_info_main", listener);
            DraraTixRequiredInformationActivity form = started(DraraTixRequiredInformationActivity.class).get();
            form.findViewById(DraraTixRequiredInformationActivity.CANCEL_BUTTON_ID).performClick();
            waitFor(() -> listener.events.contains("closed false"));
            assertTrue(form.isFinishing());
            // Cancelling posts nothing to /required_info.
            assertEquals("", posted(server, "/required_info"));
        }
    }

    @Test
    public void malformedRequiredInfoOpensNothingAndCancels() throws Exception {
        // Renames the NaturalNumber field type to Number, which makes the required info malformed,
        // so no form opens.
        try (AdServerStandIn server = startServer("ads/required_info_main.json", "\"NaturalNumber\"", "\"Number\"")) {
            show("required_info_main", listener);
            waitFor(() -> listener.events.contains("closed false"));
            assertEquals(Arrays.asList("available", "started", "closed false"), listener.events);
            assertNull(nextStarted());
        }
    }

    @Test
    public void ineligibleAnswersShowNoAdScreenWhoseCloseEndsTheAd() throws Exception {
        // Flips true to false in the required_info answer, making the submitted answers
        // ineligible.
        try (AdServerStandIn server = startServer("required_info.json", "true", "false")) {
            show("required_info_main", listener);
            started(DraraTixRequiredInformationActivity.class).get()
                    .findViewById(DraraTixRequiredInformationActivity.SUBMIT_BUTTON_ID).performClick();
            DraraTixNoOffersActivity noAd = started(DraraTixNoOffersActivity.class).get();
            TextView title = noAd.findViewById(DraraTixNoOffersActivity.TITLE_ID);
            assertEquals("Not for you this time", title.getText().toString());
            assertEquals(Color.RED, title.getCurrentTextColor());
            // The title is 20sp, so its pixel size is 20 times scaledDensity.
            assertEquals(20f * noAd.getResources().getDisplayMetrics().scaledDensity, title.getTextSize(), 0.01f);
            noAd.findViewById(DraraTixNoOffersActivity.CLOSE_BUTTON_ID).performClick();
            waitFor(() -> listener.events.contains("closed false"));
            assertTrue(noAd.isFinishing());
            // The shown screen closed: no display error.
            assertEquals(Arrays.asList("available", "started", "closed false"), listener.events);
        }
    }
}
