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
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.CalendarContract.Events;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.*;
import android.widget.TextView;
import com.draratix.android.R;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.jsbridge.AdEventBridge;
import com.draratix.android.sdk.jsbridge.MraidBridge;
import com.draratix.android.sdk.testsupport.SdkTestSupport;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.time.Duration;
import java.util.*;
import java.util.function.Predicate;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.*;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.*;
import server.AdServerStandIn;

/** A shown offer's presenters, called as the core script calls them, or from the page's bridges and web view. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FullScreenJobsTest.PostingWebView.class)
public class FullScreenJobsTest {
    /** Keeps the posts, which Robolectric's web view drops. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String posted;

        @Implementation
        protected void postUrl(String url, byte[] data) {
            posted = url + " " + new String(data);
        }
    }

    /** The media store (Robolectric's own needs native SQLite, which it lacks on Arm Linux). */
    public static class Pictures extends ContentProvider {
        static ContentValues stored;

        @Override public boolean onCreate() { return true; }
        @Override public Uri insert(Uri uri, ContentValues values) { stored = values; return ContentUris.withAppendedId(uri, 1); }
        @Override public Cursor query(Uri u, String[] p, String s, String[] a, String o) { return null; }
        @Override public String getType(Uri uri) { return null; }
        @Override public int delete(Uri u, String s, String[] a) { return 0; }
        @Override public int update(Uri u, ContentValues v, String s, String[] a) { return 0; }
    }

    private static class Request extends PermissionRequest {
        final String[] resources;
        final List<String> answers = new ArrayList<>();

        Request(String resource) { resources = new String[] {resource}; }
        @Override public Uri getOrigin() { return null; }
        @Override public String[] getResources() { return resources; }
        @Override public void grant(String[] granted) { answers.add("grant " + String.join(",", granted)); }
        @Override public void deny() { answers.add("deny"); }
    }

    private AdServerStandIn server;
    private DraraTixOfferViewerActivity activity;
    private WebView webView;
    private WebChromeClient chrome;
    private String vm;

    @Before
    public void showOffer() throws Exception {
        server = SdkTestSupport.startServer();
        activity = SdkTestSupport.showOffer("rewarded_main", new SdkTestSupport.RecordingListener()).get();
        WebViewContainer container = activity.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
        webView = container.getWebView();
        chrome = shadowOf(webView).getWebChromeClient();
        vm = "ViewModelController.getViewModel('" + container.getViewModelIdentifier() + "').";
        waitFor(() -> Boolean.TRUE.equals(script(vm + "presenter !== null")));
        script("(function () { var publish = ViewModelController.publishEvent; ViewModelController.seen = [];"
                + " ViewModelController.publishEvent = function (id, name) { this.seen.push(name);"
                + " return publish.apply(this, arguments); }; })()");
    }

    @After
    public void stopServer() {
        server.close();
    }

    private void call(String js) {
        script(vm + js);
        idle(0);
    }

    private void p(String js) {
        call("presenter." + js);
    }

    private void w(String js) {
        call("webViewPresenter." + js);
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String seen() {
        return String.valueOf(script("ViewModelController.seen.join(' ')"));
    }

    private String requests() {
        return server.requests().toString();
    }

    private MraidBridge mraid() {
        return (MraidBridge) shadowOf(webView).getJavascriptInterface("DraraTixMraidBridge");
    }

    private static Intent started() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static AlertDialog click(int button) {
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
        for (int i = view instanceof ViewGroup ? ((ViewGroup) view).getChildCount() - 1 : -1; i >= 0; i--) {
            View found = find(((ViewGroup) view).getChildAt(i), test);
            if (found != null) return found;
        }
        return null;
    }

    private TextView text(String text) {
        return (TextView) find(v -> v instanceof TextView && text.contentEquals(((TextView) v).getText()));
    }

    private View button(String description) {
        return find(v -> description.equals(String.valueOf(v.getContentDescription())));
    }

    @Test
    public void dialogsRunButtonScriptsAndReportToScript() {
        p("showDialog(" + JSONObject.quote("{\"title\":\"T\",\"message\":\"M\",\"buttons\":[{\"title\":\"A\","
                + "\"script\":\"a()\"},{\"title\":\"B\",\"script\":\"b()\"},{\"title\":\"C\"},{\"title\":\"D\"}]}") + ")");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("T M A C", shadowOf(dialog).getTitle() + " " + shadowOf(dialog).getMessage() + " "
                + dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText() + " " + dialog.getButton(AlertDialog.BUTTON_NEUTRAL).getText());
        assertFalse(click(AlertDialog.BUTTON_NEGATIVE).isShowing());
        assertEquals("b()", shadowOf(webView).getLastEvaluatedJavascript());
        assertEquals("nativeDialogShown nativeDialogDismissed", seen());

        p("showErrorDialog('Oops')");
        assertEquals("Oops", shadowOf(click(AlertDialog.BUTTON_POSITIVE)).getMessage().toString());
        assertTrue(seen().endsWith("onErrorDialogOKPressed nativeDialogDismissed"));

        p("showCancelDialog('Leave?', 'Exit', 'Stay')");
        dialog = ShadowAlertDialog.getLatestAlertDialog();
        p("dismissOfferCancellationDialog()");
        assertFalse(dialog.isShowing());
        ((AdEventBridge) shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge")).presentDialog("not json");
        waitFor(() -> requests().contains("Invalid dialog"));
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());

        p("showCancelDialog('Leave?', 'Exit', 'Stay')");
        click(AlertDialog.BUTTON_POSITIVE);
        assertTrue(seen().endsWith("cancelDialogExitPressed nativeDialogDismissed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void calendarEventsStartInsertIntent() {
        p("createCalendarEvent(" + JSONObject.quote("{\"description\":\"Sale\",\"summary\":\"Big\","
                + "\"location\":\"Shop\",\"start\":\"2030-01-02T10:00:00Z\",\"end\":\"2030-01-02T11:00:00Z\","
                + "\"transparency\":\"transparent\",\"recurrence\":{\"frequency\":\"weekly\",\"interval\":2,"
                + "\"daysInWeek\":[1,3],\"expires\":\"2030-03-01T00:00:00Z\"}}") + ")");
        Intent intent = started();
        assertEquals(Intent.ACTION_INSERT + " Sale Big Shop 1893578400000 1893582000000 1", intent.getAction() + " "
                + intent.getStringExtra(Events.TITLE) + " " + intent.getStringExtra(Events.DESCRIPTION) + " "
                + intent.getStringExtra(Events.EVENT_LOCATION) + " " + intent.getLongExtra("beginTime", 0) + " "
                + intent.getLongExtra("endTime", 0) + " " + intent.getIntExtra(Events.AVAILABILITY, -1));
        assertEquals("FREQ=WEEKLY;INTERVAL=2;BYDAY=MO,WE;UNTIL=20300301T000000Z;", intent.getStringExtra(Events.RRULE));

        mraid().createCalendarEvent("{\"description\":\"Page\",\"start\":\"20300102T1000\",\"recurrence\":"
                + "{\"frequency\":\"yearly\",\"interval\":0,\"daysInYear\":[100],\"monthsInYear\":[1,12]}}");
        idle(0);
        assertEquals("FREQ=YEARLY;BYYEARDAY=100;BYMONTH=1,12;", started().getStringExtra(Events.RRULE));
        String event = "{\"description\":\"E\",\"start\":\"2030-01-02T10:00\",";
        for (String invalid : new String[] {"\"end\":\"later\"}", "\"recurrence\":{\"frequency\":\"weekly\"}}",
                "\"recurrence\":{\"frequency\":\"daily\",\"expires\":\"soon\"}}"}) {
            mraid().createCalendarEvent(event + invalid);
        }
        mraid().createCalendarEvent("{\"description\":\"No start\"}");
        p("createCalendarEvent('not json')");
        assertNull(started());
        waitFor(() -> requests().contains("Calendar event could not be created"));
    }

    @Test
    public void deviceActionsStartActivitiesToastAndStorePicture() {
        p("openShareSheet('Look')");
        assertEquals("Look", started().<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
        p("openOutsideApplication('market://details')");
        assertEquals("market://details", started().getDataString());
        p("showPlatformBrowser('http://a.b/a')");
        assertTrue(started().hasCategory(Intent.CATEGORY_BROWSABLE));
        mraid().open("http://a.b/b");
        idle(0);
        assertEquals("http://a.b/b", started().getDataString());
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        p("openOutsideApplication('unknown://app')");
        waitFor(() -> requests().contains("No application can open unknown://app"));

        p("showToast(" + R.string.draratix_learn_more + ")");
        p("showToast(0)");
        assertEquals("Learn More 1", ShadowToast.getTextOfLatestToast() + " " + ShadowToast.shownToastCount());

        p("setOrientationProperties(false, 'landscape')");
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        mraid().setOrientationProperties(true, "none");
        idle(0);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, activity.getRequestedOrientation());

        Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
        ByteArrayOutputStream stored = new ByteArrayOutputStream();
        shadowOf(activity.getContentResolver()).registerOutputStream(
                ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1), stored);
        p("storePicture('" + server.baseUrl() + "/offers/picture.png')");
        waitFor(() -> "Picture saved".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(stored.toString().contains("Sample offer"));
        assertEquals("image/png", Pictures.stored.getAsString(MediaStore.Images.Media.MIME_TYPE));
        mraid().storePicture(server.baseUrl() + "/missing.png");
        waitFor(() -> requests().contains("Storing picture failed"));
    }

    @Test
    public void closeControlAndSdkBrowser() {
        p("setClosable(true)");
        View close = button("Close");
        assertEquals(View.VISIBLE, close.getVisibility());
        mraid().useCustomClose(true);
        idle(0);
        assertEquals(View.GONE, close.getVisibility());
        p("useCustomClose(false)");
        assertEquals(View.VISIBLE, close.getVisibility());
        ((AdEventBridge) shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge")).setClosable(false);
        idle(0);
        assertEquals(View.GONE, close.getVisibility());

        p("showDraraTixBrowser('browser-1')");
        WebViewContainer browser = (WebViewContainer) find(v -> v instanceof WebViewContainer
                && "browser-1".equals(((WebViewContainer) v).getViewModelIdentifier()));
        button("Close browser").performClick();
        assertTrue(seen().endsWith("clearBrowserRequest"));
        p("draraTixBrowserClosed()");
        assertNull(button("Close browser"));
        assertTrue(shadowOf(browser.getWebView()).wasDestroyCalled());

        p("setClosable(true)");
        close.performClick();
        idle(0);
        assertTrue(seen().endsWith("nativeClosePressed"));
        assertTrue(activity.isFinishing());
    }

    @Test
    public void webTrafficHeaderCountDownAndButtons() {
        p("showWebTrafficHeader(3)");
        p("loadWebTrafficPage('http://a.b/2', 1)");
        assertEquals("http://a.b/2", shadowOf(webView).getLastLoadedUrl());
        View header = (View) text("2 / 3").getParent();
        assertEquals(View.VISIBLE, header.getVisibility());

        p("startCountDownTimer(3)");
        TextView countDown = text("00:03");
        idle(1500);
        p("pauseCountDownTimer()");
        idle(5000);
        assertEquals("00:02", countDown.getText().toString());
        p("resumeCountDownTimer()");
        idle(3000);
        assertEquals("00:00", countDown.getText().toString());
        assertTrue(seen().endsWith("webTrafficPageMinTimeComplete"));

        p("showNextButton()");
        p("showFinishButton()");
        p("showLearnMore()");
        text("Next").performClick();
        text("Finish").performClick();
        text("Learn More").performClick();
        assertTrue(seen().endsWith("didTapNext didTapFinish learnMorePressed"));

        p("setBackButtonEnabled(true)");
        shadowOf(webView).setCanGoBack(true);
        text("<").performClick();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());

        p("loadThankYouPage('http://a.b/thanks')");
        assertEquals("http://a.b/thanks", shadowOf(webView).getLastLoadedUrl());
        assertEquals(View.GONE, header.getVisibility());
    }

    @Test
    public void pagePermissionsGrantedOrDenied() {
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
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        idle(0);
        assertEquals(List.of("deny"), microphone.answers);
        assertTrue(seen().endsWith("permissionRequest permissionResponse"));
        w("adjustPermissions('{\"permissionId\":1,\"permissions\":[]}')");
        assertEquals(1, microphone.answers.size());
    }

    @Test
    public void fileChooserGetsCapturedImageOrNothing() {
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
        assertTrue(chrome.onShowFileChooser(webView, callback, params));
        idle(0);
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, picture);
        waitFor(() -> chosen.size() == 1);
        assertTrue(new File(chosen.get(0)[0].getPath()).isFile());

        chrome.onShowFileChooser(webView, callback, params);
        idle(0);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> chosen.size() == 2);
        assertNull(chosen.get(1));
    }

    @Test
    public void pageDialogsUrlsDownloadsAndWindows() {
        List<String> confirmed = new ArrayList<>();
        JsResult shown = new JsResult(r -> confirmed.add("shown"));
        assertTrue(chrome.onJsConfirm(webView, "http://a.b", "Sure?", shown));
        assertEquals("Sure?", shadowOf(click(AlertDialog.BUTTON_NEGATIVE)).getMessage().toString());
        assertTrue(((ShadowJsResult) Shadow.extract(shown)).wasCancelled());

        call("javaScriptAlertAttempt = function () { return false; }");
        chrome.onJsConfirm(webView, "http://a.b", "Again?", new JsResult(r -> confirmed.add("confirm")));
        JsResult alert = new JsResult(r -> confirmed.add("alert"));
        chrome.onJsAlert(webView, "http://a.b", "Hi", alert);
        assertEquals(List.of("confirm"), confirmed);
        assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());

        WebViewContainer container = (WebViewContainer) webView.getParent();
        assertFalse(container.getPresenter().shouldOverrideUrl("http://a.b/next", false));
        assertTrue(container.getPresenter().shouldOverrideUrl("tel:123", false));
        shadowOf(webView).getDownloadListener().onDownloadStart("http://a.b/f.pdf", "", "", "application/pdf", 1);
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:f", "", "", "application/pdf", 1);
        assertEquals("http://a.b/f.pdf", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://a.b/w"));
        chrome.onCreateWindow(webView, false, true, null);
        idle(0);
        assertEquals("http://a.b/w", shadowOf(webView).getLastLoadedUrl());
        assertTrue(seen().endsWith("shouldRedirectURL downloadAttempt windowOpenAttempt"));
    }

    @Test
    public void webViewCommandsFromScript() throws Exception {
        JSONObject config = new JSONObject().put("javaScriptEnabled", false).put("alpha", "FF")
                .put("backgroundColor", "336699").put("customUserAgent", "Agent/1");
        for (String key : ("isWebViewScrollable isWebViewScrollBounceEnabled allowsPinchGesture allowsLinkPreview domStorageEnabled"
                + " loadWithOverviewMode useWideViewPort displayZoomControls builtInZoomControls supportsMultipleWindows"
                + " playbackRequiresUserAction").split(" ")) {
            config.put(key, true);
        }
        w("applyConfigUpdate(" + JSONObject.quote(config.toString()) + ")");
        assertEquals("Agent/1 false", webView.getSettings().getUserAgentString() + " " + webView.getSettings().getJavaScriptEnabled());
        assertEquals(Color.parseColor("#FF336699"), shadowOf(webView).getBackgroundColor());
        w("applyConfigUpdate('{\"javaScriptEnabled\":true}')");
        assertFalse(webView.getSettings().getJavaScriptEnabled());

        w("setUrl('http://a.b/b')");
        assertEquals("http://a.b/b", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory("http://a.b/a");
        shadowOf(webView).pushEntryToHistory("http://a.b/b");
        w("navigateBack()");
        w("navigateForward()");
        assertEquals(2, shadowOf(webView).getGoBackInvocations() + shadowOf(webView).getGoForwardInvocations());

        PostingWebView posts = Shadow.extract(webView);
        w("postUrl('http://a.b/form', 'a=1')");
        assertEquals("http://a.b/form a=1", posts.posted);
        w("setCatalogFramePost('{\"url\":\"http://a.b/c\",\"params\":\"b=2\"}')");
        assertEquals("http://a.b/c b=2", posts.posted);
        w("setAdHtml('{\"data\":\"<p>ad</p>\",\"mimeType\":\"text/html\"}')");
        assertEquals("<p>ad</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(seen().endsWith("reload"));

        w("pauseJSExecution()");
        w("resumeJSExecution()");
        assertTrue(shadowOf(webView).wasOnPauseCalled() && shadowOf(webView).wasOnResumeCalled());
    }
}
