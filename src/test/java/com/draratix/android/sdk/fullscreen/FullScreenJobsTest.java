package com.draratix.android.sdk.fullscreen;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.script;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;
import com.draratix.android.R;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.jsbridge.AdEventBridge;
import com.draratix.android.sdk.jsbridge.MraidBridge;
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import server.AdServerStandIn;

/** The offer presenter's jobs, driven as the core script drives them, and as the page's bridges do. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenJobsTest {
    private AdServerStandIn server;
    private DraraTixOfferViewerActivity activity;
    private WebView webView;
    private String vm;

    @Before
    public void showOfferAndRecordScriptEvents() throws Exception {
        server = startServer();
        activity = showOffer("rewarded_main", new RecordingListener()).get();
        WebViewContainer container = activity.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
        webView = container.getWebView();
        vm = "ViewModelController.getViewModel('" + container.getViewModelIdentifier() + "')";
        waitFor(() -> Boolean.TRUE.equals(script(vm + ".presenter !== null")));
        script("(function () { var publish = ViewModelController.publishEvent; ViewModelController.seen = [];"
                + " ViewModelController.publishEvent = function (id, name) { this.seen.push(name);"
                + " return publish.apply(this, arguments); }; })()");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Calls the offer presenter from the script, then lets the main thread run. */
    private void presenter(String call) {
        script(vm + ".presenter." + call);
        idle(Duration.ZERO);
    }

    private static void idle(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    private static String seen() {
        return String.valueOf(script("ViewModelController.seen.join(' ')"));
    }

    private <T extends View> T find(Class<T> type, Predicate<T> test) {
        return find((ViewGroup) activity.findViewById(android.R.id.content), type, test);
    }

    private static <T extends View> T find(ViewGroup group, Class<T> type, Predicate<T> test) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            if (type.isInstance(child) && test.test(type.cast(child))) return type.cast(child);
            T found = child instanceof ViewGroup ? find((ViewGroup) child, type, test) : null;
            if (found != null) return found;
        }
        return null;
    }

    private TextView text(String text) {
        return find(TextView.class, v -> text.contentEquals(v.getText()));
    }

    private static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    @Test
    public void dialogsShowButtonsRunTheirScriptsAndReportToTheScript() {
        String json = "{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"title\":\"A\",\"script\":\"a()\"},"
                + "{\"title\":\"B\",\"script\":\"b()\"},{\"title\":\"C\"},{\"title\":\"D\"}]}";
        presenter("showDialog(" + JSONObject.quote(json) + ")");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T", shadowOf(dialog).getTitle().toString());
        assertEquals("M", shadowOf(dialog).getMessage().toString());
        assertEquals("A", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        assertEquals("C", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(Duration.ZERO);
        assertFalse(dialog.isShowing());
        assertEquals("b()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("nativeDialogShown nativeDialogDismissed", seen());

        presenter("showErrorDialog('Oops')");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Oops", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(seen().endsWith("onErrorDialogOKPressed nativeDialogDismissed"));

        presenter("showCancelDialog('Leave?', 'Exit', 'Stay')");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        presenter("dismissOfferCancellationDialog()");
        assertFalse(dialog.isShowing());
        presenter("showDialog('not json')");
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
        waitFor(() -> server.requests().toString().contains("/client_errors"));

        presenter("showCancelDialog('Leave?', 'Exit', 'Stay')");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Stay", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(Duration.ZERO);
        assertTrue(seen().endsWith("cancelDialogExitPressed nativeDialogDismissed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calendarEventsFromScriptAndPageStartTheInsertIntent() {
        String event = "{\"description\":\"Sale\",\"summary\":\"Big sale\",\"location\":\"Shop\","
                + "\"start\":\"2030-01-02T10:00:00Z\",\"end\":\"2030-01-02T11:00:00Z\",\"transparency\":\"transparent\","
                + "\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,\"daysInWeek\":[1,3],\"expires\":\"2030-03-01T00:00:00Z\"}}";
        presenter("createCalendarEvent(" + JSONObject.quote(event) + ")");
        Intent intent = nextStarted();
        assertEquals(Intent.ACTION_INSERT, intent.getAction());
        assertEquals("Sale", intent.getStringExtra(CalendarContract.Events.TITLE));
        assertEquals("Big sale", intent.getStringExtra(CalendarContract.Events.DESCRIPTION));
        assertEquals("Shop", intent.getStringExtra(CalendarContract.Events.EVENT_LOCATION));
        assertEquals(1893578400000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
        assertEquals(1893582000000L, intent.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0));
        assertEquals(CalendarContract.Events.AVAILABILITY_FREE, intent.getIntExtra(CalendarContract.Events.AVAILABILITY, -1));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20300301T000000Z;",
                intent.getStringExtra(CalendarContract.Events.RRULE));

        MraidBridge bridge = (MraidBridge) shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge");
        bridge.createCalendarEvent("{\"description\":\"Page\",\"start\":\"20300102T1000\"}");
        idle(Duration.ZERO);
        assertEquals("Page", nextStarted().getStringExtra(CalendarContract.Events.TITLE));

        bridge.createCalendarEvent("{\"description\":\"No start\"}");
        presenter("createCalendarEvent('{\"description\":\"Daily\",\"start\":\"2030-01-02T10:00\",\"recurrence\":{\"frequency\":\"hourly\"}}')");
        presenter("createCalendarEvent('not json')");
        assertNull(nextStarted());
        waitFor(() -> server.requests().toString().contains("Calendar event could not be created"));
    }

    @Test
    public void deviceActionsStartActivitiesShowToastsAndStorePictures() {
        presenter("openShareSheet('Look at this')");
        Intent chooser = nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Look at this", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        presenter("openOutsideApplication('market://details?id=app')");
        assertEquals("market://details?id=app", nextStarted().getDataString());
        presenter("showPlatformBrowser('https://example.com/a')");
        Intent browser = nextStarted();
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("https://example.com/a", browser.getDataString());
        MraidBridge mraid = (MraidBridge) shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge");
        mraid.open("https://example.com/b");
        idle(Duration.ZERO);
        assertEquals("https://example.com/b", nextStarted().getDataString());

        presenter("showToast(" + R.string.draratix_learn_more + ")");
        assertEquals("Learn More", ShadowToast.getTextOfLatestToast());
        presenter("showToast(0)");
        assertEquals(1, ShadowToast.shownToastCount());

        presenter("setOrientationProperties(false, 'landscape')");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        mraid.setOrientationProperties(true, "none");
        idle(Duration.ZERO);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).setNextDatabaseIdForInserts(7);
        shadowOf(activity.getContentResolver()).registerOutputStream(
                Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7"), stored);
        presenter("storePicture('" + server.baseUrl() + "/offers/picture')");
        try { waitFor(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast())); } catch (AssertionError e) { System.out.println("REQS1 " + server.requests() + ShadowToast.getTextOfLatestToast()); throw e; }
        assertTrue(stored.toString().contains("Sample offer"));
        mraid.storePicture(server.baseUrl() + "/missing.png");
        waitFor(() -> server.requests().toString().contains("Storing picture failed"));
    }

    @Test
    public void closeControlFollowsClosableAndCustomCloseAndTheSdkBrowserOpensOverTheOffer() {
        presenter("setClosable(true)");
        ImageButton close = find(ImageButton.class, b -> "Close".contentEquals(b.getContentDescription()));
        assertEquals(View.VISIBLE, close.getVisibility());
        ((MraidBridge) shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge")).useCustomClose(true);
        idle(Duration.ZERO);
        assertEquals(View.GONE, close.getVisibility());
        presenter("useCustomClose(false)");
        assertEquals(View.VISIBLE, close.getVisibility());
        ((AdEventBridge) shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge")).setClosable(false);
        idle(Duration.ZERO);
        assertEquals(View.GONE, close.getVisibility());

        presenter("showDraraTixBrowser('browser-1')");
        WebViewContainer browser = find(WebViewContainer.class, c -> "browser-1".equals(c.getViewModelIdentifier()));
        find(ImageButton.class, b -> "Close browser".contentEquals(b.getContentDescription())).performClick();
        assertTrue(seen().contains("clearBrowserRequest"));
        presenter("draraTixBrowserClosed()");
        assertNull(find(WebViewContainer.class, c -> c == browser));
        assertTrue(shadowOf(browser.getWebView()).wasDestroyCalled());

        presenter("setClosable(true)");
        close.performClick();
        idle(Duration.ZERO);
        assertTrue(seen().endsWith("nativeClosePressed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webTrafficHeaderPagesCountDownButtonsAndDurationTracking() {
        presenter("showWebTrafficHeader(3)");
        presenter("loadWebTrafficPage('" + server.baseUrl() + "/offers/page-2', 1)");
        assertEquals(server.baseUrl() + "/offers/page-2", shadowOf(webView).getLastLoadedUrl());
        View header = (View) text("2 / 3").getParent();
        assertEquals(View.VISIBLE, header.getVisibility());

        presenter("startCountDownTimer(3)");
        TextView countDown = text("00:03");
        idle(Duration.ofSeconds(1));
        presenter("pauseCountDownTimer()");
        idle(Duration.ofSeconds(5));
        assertEquals("00:02", countDown.getText().toString());
        presenter("resumeCountDownTimer()");
        idle(Duration.ofSeconds(3));
        assertEquals("00:00", countDown.getText().toString());
        assertTrue(seen().endsWith("webTrafficPageMinTimeComplete"));

        presenter("showNextButton()");
        presenter("showFinishButton()");
        presenter("showLearnMore()");
        text("Next").performClick();
        text("Finish").performClick();
        text("Learn More").performClick();
        assertTrue(seen().endsWith("didTapNext didTapFinish learnMorePressed"));

        presenter("setBackButtonEnabled(true)");
        presenter("setForwardButtonEnabled(false)");
        assertFalse(text(">").isEnabled());
        shadowOf(webView).setCanGoBack(true);
        text("<").performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        presenter("startCatalogDurationTracking(2, 'token-1', 'viewing-1')");
        idle(Duration.ofSeconds(4));
        try { waitFor(() -> server.requests().toString().contains("\"duration\":\"4.0\"")); } catch (AssertionError e) { System.out.println("REQS2 " + server.requests()); throw e; }
        assertTrue(server.requests().toString().contains("{\"token\":\"token-1\",\"duration\":\"2.0\",\"viewing_id\":\"viewing-1\"}"));

        presenter("loadThankYouPage('" + server.baseUrl() + "/offers/thanks')");
        assertEquals(server.baseUrl() + "/offers/thanks", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, header.getVisibility());
    }
}
