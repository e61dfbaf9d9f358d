package com.draratix.android.sdk.webview;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.script;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowJsResult;
import org.robolectric.shadows.ShadowWebView;
import server.AdServerStandIn;

/** WebViewPresenter's page helpers, from the offer page's web view events and the core script's calls. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WebViewPresenterJobsTest.PostingWebView.class)
public class WebViewPresenterJobsTest {
    /** The web view's posts, which Robolectric's web view does not keep. */
    @Implements(WebView.class)
    public static class PostingWebView extends ShadowWebView {
        String postedUrl;
        String postedData;

        @Implementation
        protected void postUrl(String url, byte[] postData) {
            postedUrl = url;
            postedData = new String(postData);
        }
    }

    /** A page's request for the camera or the microphone. */
    private static class Request extends PermissionRequest {
        final String[] resources;
        final List<String> answers = new ArrayList<>();

        Request(String resource) { resources = new String[] {resource}; }
        @Override public Uri getOrigin() { return Uri.parse("https://example.com"); }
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
    public void showOfferAndRecordScriptEvents() throws Exception {
        server = startServer();
        activity = showOffer("rewarded_main", new RecordingListener()).get();
        WebViewContainer container = activity.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
        webView = container.getWebView();
        chrome = shadowOf(webView).getWebChromeClient();
        vm = "ViewModelController.getViewModel('" + container.getViewModelIdentifier() + "')";
        waitFor(() -> Boolean.TRUE.equals(script(vm + ".presenter !== null && " + vm + ".webViewPresenter !== null")));
        script("(function () { var publish = ViewModelController.publishEvent; ViewModelController.seen = [];"
                + " ViewModelController.publishEvent = function (id, name) { this.seen.push(name);"
                + " return publish.apply(this, arguments); }; })()");
    }

    @After
    public void stopServer() {
        server.close();
    }

    /** Calls the web view presenter from the script, then lets the main thread run. */
    private void webViewPresenter(String call) {
        script(vm + ".webViewPresenter." + call);
        idle();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String seen() {
        return String.valueOf(script("ViewModelController.seen.join(' ')"));
    }

    private static WebResourceRequest navigation(String url) {
        return new WebResourceRequest() {
            @Override public Uri getUrl() { return Uri.parse(url); }
            @Override public boolean isForMainFrame() { return true; }
            @Override public boolean isRedirect() { return false; }
            @Override public boolean hasGesture() { return true; }
            @Override public String getMethod() { return "GET"; }
            @Override public Map<String, String> getRequestHeaders() { return Map.of(); }
        };
    }

    @Test
    public void pagePermissionRequestsAreGrantedWhenAllowedAndDeniedWhenNot() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Request camera = new Request(PermissionRequest.RESOURCE_VIDEO_CAPTURE);
        chrome.onPermissionRequest(camera);
        idle();
        assertEquals(List.of("grant " + PermissionRequest.RESOURCE_VIDEO_CAPTURE), camera.answers);

        Request microphone = new Request(PermissionRequest.RESOURCE_AUDIO_CAPTURE);
        chrome.onPermissionRequest(microphone);
        idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.RECORD_AUDIO}, asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(List.of("deny"), microphone.answers);
        assertTrue(seen().endsWith("permissionRequest permissionResponse"));
        webViewPresenter("adjustPermissions('{\"permissionId\":1,\"permissions\":[]}')");
        assertEquals(1, microphone.answers.size());
    }

    @Test
    public void fileChooserIsAnsweredWithTheCapturedImageOrNothing() {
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
        idle();
        ShadowActivity.IntentForResult capture = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        Intent picture = new Intent().putExtra("data", Bitmap.createBitmap(2, 2, Bitmap.Config.ARGB_8888));
        shadowOf(activity).receiveResult(capture.intent, Activity.RESULT_OK, picture);
        waitFor(() -> chosen.size() == 1);
        assertTrue(new File(chosen.get(0)[0].getPath()).isFile());

        chrome.onShowFileChooser(webView, callback, params);
        idle();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_CANCELED, null);
        waitFor(() -> chosen.size() == 2);
        assertNull(chosen.get(1));
    }

    @Test
    public void pageDialogsAreShownNativelyOrAnsweredAtOnceWhenTheScriptDeclines() {
        List<String> confirmed = new ArrayList<>();
        JsResult shown = new JsResult(r -> confirmed.add("shown"));
        assertTrue(chrome.onJsConfirm(webView, "https://example.com", "Sure?", shown));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Sure?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(((ShadowJsResult) Shadow.extract(shown)).wasCancelled());

        script(vm + ".javaScriptAlertAttempt = function () { return false; }");
        chrome.onJsConfirm(webView, "https://example.com", "Again?", new JsResult(r -> confirmed.add("confirm")));
        JsResult alert = new JsResult(r -> confirmed.add("alert"));
        chrome.onJsAlert(webView, "https://example.com", "Hi", alert);
        assertEquals(List.of("confirm"), confirmed);
        assertTrue(((ShadowJsResult) Shadow.extract(alert)).wasCancelled());
        assertEquals(dialog, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void nonWebUrlsAndDownloadsGoToTheScriptAndWebPagesLoad() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertFalse(client.shouldOverrideUrlLoading(webView, navigation("https://example.com/next")));
        assertTrue(client.shouldOverrideUrlLoading(webView, navigation("tel:123")));
        shadowOf(webView).getDownloadListener().onDownloadStart("https://example.com/f.pdf", "agent", "", "application/pdf", 10);
        assertEquals("https://example.com/f.pdf", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).getDownloadListener().onDownloadStart("blob:f", "agent", "", "application/pdf", 10);
        assertEquals("https://example.com/f.pdf", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.SRC_ANCHOR_TYPE, "https://example.com/w"));
        chrome.onCreateWindow(webView, false, true, null);
        idle();
        assertEquals("https://example.com/w", shadowOf(webView).getLastLoadedUrl());
        assertTrue(seen(), seen().endsWith("shouldRedirectURL downloadAttempt windowOpenAttempt"));
    }

    @Test
    public void scriptLoadsPostsConfiguresNavigatesAndPausesTheWebView() throws Exception {
        JSONObject config = new JSONObject();
        for (String key : new String[] {"isWebViewScrollable", "isWebViewScrollBounceEnabled", "allowsPinchGesture",
                "allowsLinkPreview", "domStorageEnabled", "loadWithOverviewMode", "useWideViewPort",
                "displayZoomControls", "builtInZoomControls", "supportsMultipleWindows", "playbackRequiresUserAction"}) {
            config.put(key, true);
        }
        config.put("javaScriptEnabled", false).put("alpha", "FF").put("backgroundColor", "336699").put("customUserAgent", "Agent/1");
        webViewPresenter("applyConfigUpdate(" + JSONObject.quote(config.toString()) + ")");
        assertEquals("Agent/1", webView.getSettings().getUserAgentString());
        assertFalse(webView.getSettings().getJavaScriptEnabled());
        assertEquals(Color.parseColor("#FF336699"), shadowOf(webView).getBackgroundColor());
        webViewPresenter("applyConfigUpdate('{\"javaScriptEnabled\":true}')");
        assertFalse(webView.getSettings().getJavaScriptEnabled());

        String base = server.baseUrl() + "/offers/";
        webViewPresenter("setUrl('" + base + "b')");
        assertEquals(base + "b", shadowOf(webView).getLastLoadedUrl());
        shadowOf(webView).pushEntryToHistory(base + "a");
        shadowOf(webView).pushEntryToHistory(base + "b");
        webViewPresenter("navigateBack()");
        webViewPresenter("navigateForward()");
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(1, shadowOf(webView).getGoForwardInvocations());

        PostingWebView posts = Shadow.extract(webView);
        webViewPresenter("postUrl('" + base + "form', 'a=1')");
        assertEquals(base + "form a=1", posts.postedUrl + " " + posts.postedData);
        webViewPresenter("setCatalogFramePost('{\"url\":\"" + base + "catalog\",\"params\":\"b=2\"}')");
        assertEquals(base + "catalog b=2", posts.postedUrl + " " + posts.postedData);

        webViewPresenter("setAdHtml('{\"data\":\"<p>ad</p>\",\"baseUrl\":\"" + base + "\",\"mimeType\":\"text/html\",\"encoding\":\"utf-8\"}')");
        assertEquals("<p>ad</p>", shadowOf(webView).getLastLoadDataWithBaseURL().data);
        assertTrue(seen().endsWith("reload"));

        webViewPresenter("pauseJSExecution()");
        assertTrue(shadowOf(webView).wasOnPauseCalled());
        webViewPresenter("resumeJSExecution()");
        assertTrue(shadowOf(webView).wasOnResumeCalled());
    }
}
