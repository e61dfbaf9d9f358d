/*
 * Drives a shown full-screen offer through its features: page dialogs, abort, web traffic pages
 * with count down and navigation, the close control and cancel dialog, calendar events, device
 * actions, page permission requests, the file chooser, and page URLs, downloads and windows. open
 * shows an offer from the test server and keeps handles on the activity, its web view and chrome
 * client. It also wraps the script's publishEvent so every event name is recorded as well as
 * delivered, and seen reads that record. Tests call the page bridges directly, advance the main
 * looper with idle, then check native views, started intents, script events and the server's
 * request log.
 */
package com.draratix.android.sdk.fullscreen;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.script;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.jsbridge.AdEventBridge;
import com.draratix.android.sdk.jsbridge.MraidBridge;
import com.draratix.android.sdk.testsupport.SdkTestSupport;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import server.AdServerStandIn;

/** A shown offer's features, from the page's bridges, its web view and the user's actions, through the core script. */
@RunWith(RobolectricTestRunner.class)
public class FullScreenTest {
    /** The media store (Robolectric's own needs native SQLite, which it lacks on Arm Linux). */
    public static class Pictures extends ContentProvider {
        /**
         * Holds the last inserted values; it is static because Robolectric creates the provider
         * instance, not the test.
         */
        static ContentValues stored;

        @Override public boolean onCreate() { return true; }
        /**
         * Always returns id 1, the URI for which the test registers its output stream.
         */
        @Override public Uri insert(Uri uri, ContentValues values) { stored = values; return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    /**
     * Records how the offer answers a page permission request, so a test can see whether it
     * granted or denied.
     */
    private static class Request extends PermissionRequest {
        final String[] resources;
        final List<String> answers = new ArrayList<>();

        Request(String resource) { resources = new String[] {resource}; }
        @Override public Uri getOrigin() { return null; }
        @Override public String[] getResources() { return resources; }
        /**
         * Joins the granted resources so one string shows both the answer and what was granted.
         */
        @Override public void grant(String[] granted) { answers.add("grant " + String.join(",", granted)); }
        @Override public void deny() { answers.add("deny"); }
    }

    private final SdkTestSupport.RecordingListener listener = new SdkTestSupport.RecordingListener();
    private AdServerStandIn server;
    private ActivityController<DraraTixOfferViewerActivity> offer;
    private DraraTixOfferViewerActivity activity;
    private WebView webView;
    private WebChromeClient chrome;
    private String vm;

    /** Shows the placement's offer, from the stand-in with its own data unless a test started another. */
    private void open(String placementName) throws Exception {
        // Keeps a server a test already started with edited data; otherwise it starts one with the
        // default data.
        server = server == null ? SdkTestSupport.startServer() : server;
        offer = SdkTestSupport.showOffer(placementName, listener);
        activity = offer.get();
        WebViewContainer container = activity.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
        webView = container.getWebView();
        chrome = shadowOf(webView).getWebChromeClient();
        vm = "ViewModelController.getViewModel('" + container.getViewModelIdentifier() + "').";
        // The presenter is attached to the view model asynchronously, and scripts that use it must
        // wait for it.
        waitFor(() -> Boolean.TRUE.equals(script(vm + "presenter !== null")));
        // Replaces publishEvent with a wrapper that keeps the original, so events still reach the
        // view model while each name is appended to ViewModelController.seen.
        script("(function () { var publish = ViewModelController.publishEvent; ViewModelController.seen = [];"
                + " ViewModelController.publishEvent = function (id, name) { this.seen.push(name);"
                + " return publish.apply(this, arguments); }; })()");
    }

    @After
    public void stopServer() {
        // Every test calls open, which sets server, so it is not null here.
        server.close();
    }

    private static void idle(long millis) {
        // Runs main looper tasks due within the given time; idle(0) runs only what is already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String seen() {
        return String.valueOf(script("ViewModelController.seen.join(' ')"));
    }

    private String requests() {
        return server.requests().toString();
    }

    private MraidBridge mraid() {
        // Bridges are looked up by the names the container registered on the web view.
        return (MraidBridge) shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge");
    }

    private AdEventBridge page() {
        return (AdEventBridge) shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge");
    }

    /** A link the page opens that the web view does not load itself. */
    private void overrideUrl(String url) {
        ((WebViewContainer) webView.getParent()).getPresenter().shouldOverrideUrl(url, false);
        idle(0);
    }

    /**
     * Takes the intent off Robolectric's queue, so each call returns the next one, and null once
     * none is left.
     */
    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog click(int button) {
        // Clicks a button on the newest dialog and runs posted work, then returns the dialog so
        // its message can still be read after it is dismissed.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(button).performClick();
        idle(0);
        return dialog;
    }

    private View find(Predicate<View> test) {
        return find(activity.findViewById(android.R.id.content), test);
    }

    private static View find(View view, Predicate<View> test) {
        if (test.test(view)) return view;
        // Checks the view itself before its children, and children from last to first, so of
        // several matching siblings the last added wins; a non-group starts at -1 and skips the
        // loop.
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private TextView text(String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        return (TextView) find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View button(String description) {
        return find(v -> description.equals(String.valueOf(v.getContentDescription())));
    }

    /** Clicks the shown and enabled native button with this text. */
    private void tap(String label) {
        View button = text(label);
        // Fails with the label as message if the button is hidden or disabled, so tapping an
        // inactive control is never accepted silently.
        assertTrue(label, button.getVisibility() == View.VISIBLE && button.isEnabled());
        button.performClick();
        idle(0);
    }

    @Test
    public void pageDialogsRunButtonScriptsAndReportToScript() throws Exception {
        open("rewarded_main");
        page().presentDialog("{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"title\":\"A\","
                + "\"script\":\"a()\"},{\"title\":\"B\",\"script\":\"b()\"},{\"title\":\"C\"},{\"title\":\"D\"}]}");
        idle(0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The first listed button becomes the positive one, the second the negative and the third
        // the neutral, so clicking negative below runs the second button's script.
        assertEquals("T M A C", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage() + " "
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertEquals("b()", shadowOf(webView).getLastEvaluatedJavascript());
        // The shown and dismissed events follow presentDialog in that order.
        assertEquals("presentDialog nativeDialogShown nativeDialogDismissed", seen());
        page().presentDialog("not json");
        waitFor(() -> requests().contains("Invalid dialog"));
        // Invalid JSON opens no new dialog, so the latest dialog is still the first one, and the
        // error goes to the server.
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void pageAbortShowsErrorDialogWhoseOkClosesTheOffer() throws Exception {
        open("rewarded_main");
        page().abort("page load");
        idle(0);
        // Clicking OK dismisses the dialog and finishes the activity.
        assertEquals("The offer could not be completed.", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
        assertTrue(activity.isFinishing());
        // The closed event arrives only after the activity is taken through destroy; here it reads
        // false and no reward event came before it.
        offer.pause().stop().destroy();
        waitFor(() -> listener.events.contains("closed false"));
        assertEquals(List.of("available", "started", "closed false"), listener.events);
    }

    @Test
    public void webTrafficPagesCountDownNavigationThankYouAndReward() throws Exception {
        open("web_traffic_main");
        // The test reads the ad file the server uses and fills in its base URL placeholder, so the
        // page list holds the server's real URLs.
        String data = new String(Files.readAllBytes(Paths.get(AdServerStandIn.DEFAULT_DATA_DIR, "ads", "web_traffic_main.json")), "UTF-8");
        page().startWebtraffic(new JSONObject(data).getJSONObject("ad").getJSONObject("web_traffic").toString()
                .replace("{{base_url}}", server.baseUrl()));
        idle(0);
        assertEquals(server.baseUrl() + "/offers/web-traffic-page-1", shadowOf(webView).getLastLoadedUrl());
        // The page counter's parent is the header bar, whose visibility is checked again after
        // Finish.
        View header = (View) text("1 / 2").getParent();
        assertEquals(View.VISIBLE, header.getVisibility());
        TextView countDown = text("00:02");
        // The count down runs only while resumed: 1.5 of its 2 s pass, the 5 s paused do not
        // count, so it still reads 00:01; the 2 s after resume finish it and enable Next.
        idle(1500);
        offer.pause();
        idle(5000);
        assertEquals("00:01", countDown.getText().toString());
        offer.resume();
        idle(2000);
        tap("Next");
        assertEquals(server.baseUrl() + "/offers/web-traffic-page-2", shadowOf(webView).getLastLoadedUrl());
        assertNotNull(text("2 / 2"));

        // Reporting a finished page with history available shows the back control, which then
        // calls goBack once.
        shadowOf(webView).setCanGoBack(true);
        shadowOf(webView).getWebViewClient().onPageFinished(webView, server.baseUrl() + "/offers/web-traffic-page-2");
        idle(0);
        tap("<");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        idle(2000);
        tap("Finish");
        assertEquals(server.baseUrl() + "/offers/web-traffic-thank-you", shadowOf(webView).getLastLoadedUrl());
        // The thank-you page hides the header bar.
        assertEquals(View.GONE, header.getVisibility());
        // With the offer complete, back closes it without a cancel dialog, and the reward event
        // comes before closed.
        activity.onBackPressed();
        idle(0);
        assertTrue(activity.isFinishing());
        offer.pause().stop().destroy();
        waitFor(() -> listener.events.contains("closed true"));
        assertEquals(List.of("available", "started", "rewarded coins 3", "closed true"), listener.events);
    }

    @Test
    public void webTrafficThatSkipsThankYouCompletesOnFinish() throws Exception {
        // The server's ad file is edited so the thank-you screen is skipped.
        server = SdkTestSupport.startServer("ads/web_traffic_main.json", "\"skip_thank_you_screen\": false", "\"skip_thank_you_screen\": true");
        open("web_traffic_main");
        // A minimum time per page of zero enables Finish at once.
        page().startWebtraffic("{\"pages\":[\"http://a.b/1\"],\"min_time_per_page\":0,\"thank_you_url\":\"http://a.b/thanks\"}");
        idle(0);
        tap("Finish");
        assertTrue(activity.isFinishing());
        // The one page stays the last loaded URL: Finish closes the offer without loading the
        // thank-you URL.
        assertEquals("http://a.b/1", shadowOf(webView).getLastLoadedUrl());
        offer.pause().stop().destroy();
        waitFor(() -> listener.events.contains("closed true"));
        assertEquals(List.of("available", "started", "rewarded coins 3", "closed true"), listener.events);
    }

    @Test
    public void closeControlAndBackKeyAskCancelDialogWhileNotComplete() throws Exception {
        open("web_traffic_main");
        // The close control appears once the page allows closing; a custom close from MRAID hides
        // it, and turning custom close off shows it again.
        page().setClosable(true);
        idle(0);
        View close = button("Close");
        assertEquals(View.VISIBLE, close.getVisibility());
        mraid().useCustomClose(true);
        idle(0);
        assertEquals(View.GONE, close.getVisibility());
        mraid().useCustomClose(false);
        idle(0);
        assertEquals(View.VISIBLE, close.getVisibility());

        close.performClick();
        idle(0);
        // The cancel dialog's negative button keeps the offer open, while its positive Leave
        // button closes it.
        assertEquals("Leave before earning your coins?", shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getMessage().toString());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        idle(0);
        assertEquals("Leave", click(AlertDialog.BUTTON_POSITIVE).getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // The back press goes to the script first, which shows the dialog; leaving reports the
        // exit press before the dismissal.
        assertTrue(seen().endsWith("onBackButtonPressed nativeDialogShown cancelDialogExitPressed nativeDialogDismissed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void mraidCloseClosesTheOfferAtOnce() throws Exception {
        open("web_traffic_main");
        // Unlike the close control, MRAID close skips the cancel dialog.
        mraid().close();
        idle(0);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calendarEventsStartInsertIntent() throws Exception {
        open("rewarded_main");
        mraid().createCalendarEvent("{\"description\":\"Sale\",\"summary\":\"Big\","
                + "\"location\":\"Shop\",\"start\":\"2030-01-02T10:00:00Z\",\"end\":\"2030-01-02T11:00:00Z\","
                + "\"transparency\":\"transparent\",\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,"
                + "\"daysInWeek\":[1,3],\"expires\":\"2030-03-01T00:00:00Z\"}}");
        idle(0);
        Intent intent = started();
        // The description becomes the title and the summary the description; start and end become
        // epoch millis one hour apart (1893582000000 minus 1893578400000 is 3600000), and
        // transparent gives availability 1.
        assertEquals(Intent.ACTION_INSERT + " Sale Big Shop 1893578400000 1893582000000 1", intent.getAction() + " "
                + intent.getStringExtra(Events.TITLE) + " " + intent.getStringExtra(Events.DESCRIPTION) + " "
                + intent.getStringExtra(Events.EVENT_LOCATION) + " " + intent.getLongExtra("beginTime", 0) + " "
                + intent.getLongExtra("endTime", 0) + " " + intent.getIntExtra(Events.AVAILABILITY, -1));
        // Days 1 and 3 map to MO and WE, and the expiry becomes UNTIL in UTC form.
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20300301T000000Z;", intent.getStringExtra(Events.RRULE));

        mraid().createCalendarEvent("{\"description\":\"Page\",\"start\":\"20300102T1000\",\"recurrence\":"
                + "{\"frequency\":\"yearly\",\"interval\":0,\"daysInYear\":[100],\"monthsInYear\":[1,12]}}");
        idle(0);
        // An interval of 0 is left out of the rule, and the compact start form is accepted.
        assertEquals("FREQ=YEARLY;BYYEARDAY=100;BYMONTH=1,12;", started().getStringExtra(Events.RRULE));
        String event = "{\"description\":\"E\",\"start\":\"2030-01-02T10:00\",";
        // Each variant is rejected and starts nothing: an end that is no date, a weekly recurrence
        // without days, and an expiry that is no date.
        for (String invalid : new String[] {"\"end\":\"later\"}", "\"recurrence\":{\"frequency\":\"weekly\"}}",
                "\"recurrence\":{\"frequency\":\"daily\",\"expires\":\"soon\"}}"}) {
            mraid().createCalendarEvent(event + invalid);
        }
        mraid().createCalendarEvent("{\"description\":\"No start\"}");
        mraid().createCalendarEvent("not json");
        idle(0);
        // After all the invalid events no intent is queued, and the failure is reported to the
        // server.
        assertNull(started());
        waitFor(() -> requests().contains("Calendar event could not be created"));
    }

    @Test
    public void deviceActionsStartActivitiesAndStorePicture() throws Exception {
        open("rewarded_main");
        // A scheme the web view does not load is handed to the system as an intent carrying the
        // URL.
        overrideUrl("market://details");
        assertEquals("market://details", started().getDataString());
        mraid().playVideo("http://a.b/a.mp4");
        idle(0);
        Intent video = started();
        // A video opens through a view intent marked browsable.
        assertEquals("http://a.b/a.mp4 true", video.getDataString() + " " + video.hasCategory(Intent.CATEGORY_BROWSABLE));
        mraid().open("http://a.b/b");
        idle(0);
        assertEquals("http://a.b/b", started().getDataString());
        // With activity checks on, an intent nothing can handle is not started and the error is
        // reported instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        overrideUrl("unknown://app");
        waitFor(() -> requests().contains("No application can open unknown://app"));

        // Landscape is applied to the activity, and none leaves the orientation unspecified.
        mraid().setOrientationProperties(false, "landscape");
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        mraid().setOrientationProperties(true, "none");
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        // The test provider takes the media store authority so inserts reach Pictures, and the
        // stream registered for id 1 captures the written bytes.
        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        mraid().storePicture(server.baseUrl() + "/offers/picture.png");
        waitFor(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast()));
        // The written bytes contain text from the served file, so the download really reached the
        // stream.
        assertTrue(stored.toString().contains("Sample offer"));
        assertEquals("image/png", Pictures.stored.getAsString(MediaStore.Images.Media.MIME_TYPE));
        // A missing file ends in a reported failure.
        mraid().storePicture(server.baseUrl() + "/missing.png");
        waitFor(() -> requests().contains("Storing picture failed"));
    }

    @Test
    public void pagePermissionsGrantedOrDenied() throws Exception {
        open("rewarded_main");
        // With the camera already granted, video capture is granted at once; microphone access has
        // not been granted, so the offer asks the user first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        idle(0);
        assertEquals(List.of("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.answers);

        Request microphone = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        idle(0);
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertEquals(List.of(Manifest.permission.RECORD_AUDIO), List.of(asked.requestedPermissions));
        // Replaying the permission result as denied makes the offer deny the page's request.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals(List.of("deny"), microphone.answers);
        assertTrue(seen().endsWith("permissionRequest permissionResponse"));
    }

    @Test
    public void fileChooserGetsCapturedImageOrNothing() throws Exception {
        open("rewarded_main");
        List<Uri[]> chosen = new ArrayList<>();
        ValueCallback<Uri[]> callback = chosen::add;
        WebChromeClient.FileChooserParams params = new WebChromeClient.FileChooserParams() {
            @Override public int getMode() { return MODE_OPEN; }
            @Override public String[] getAcceptTypes() { return new String[] {"image/*"}; }
            @Override public boolean isCaptureEnabled() { return true; }
            @Override public CharSequence getTitle() { return null; }
            @Override public String getFilenameHint() { return null; }
            @Override public Intent createIntent() { return null; }
        };
        // Returning true means the chooser took the callback, which must then be called exactly
        // once.
        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        idle(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The camera result carries a small bitmap in the data extra, which is saved to a file
        // whose URI is passed to the callback.
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, picture);
        waitFor(() -> chosen.size() == 1);
        assertTrue(new File(chosen.get(0)[0].getPath()).isFile());

        chrome.onShowFileChooser(webView, callback, params);
        idle(0);
        // A cancelled capture passes null to the callback, releasing the page's chooser.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> chosen.size() == 2);
        assertNull(chosen.get(1));
    }

    @Test
    public void pageDialogsUrlsDownloadsAndWindows() throws Exception {
        open("rewarded_main");
        // A page confirm shows a native dialog, and its negative button cancels the JavaScript
        // result.
        JsResult shown = new JsResult(r -> { });
        assertTrue(chrome.onJsConfirm(webView, "http://a.b", "Sure?", shown));
        assertEquals("Sure?", shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getMessage().toString());
        assertTrue(((ShadowJsResult) Shadow.extract(shown)).wasCancelled());

        WebViewContainer container = (WebViewContainer) webView.getParent();
        // Web URLs stay in the web view, while other schemes such as tel are taken over.
        assertFalse(container.getPresenter().shouldOverrideUrl("http://a.b/next", false));
        assertTrue(container.getPresenter().shouldOverrideUrl("tel:123", false));
        shadowOf(webView).getDownloadListener().onDownloadStart("http://a.b/f.pdf", "", "", "application/pdf", 1);
        // The http download is loaded in the web view but the blob one is not, since the last
        // loaded URL is still the PDF.
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:f", "", "", "application/pdf", 1);
        assertEquals("http://a.b/f.pdf", shadowOf(webView).getLastLoadedUrl());
        // onCreateWindow takes the link's URL from the hit test result and loads it in the same
        // web view.
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.b/w"));
        chrome.onCreateWindow(webView, false, true, null);
        idle(0);
        assertEquals("http://a.b/w", shadowOf(webView).getLastLoadedUrl());
        assertTrue(seen().endsWith("shouldRedirectURL downloadAttempt windowOpenAttempt"));
    }
}
