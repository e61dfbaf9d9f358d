/*
 * Checks that the SDK's start depends on the WebView checker. With the package that startServer
 * sets, the checker finds a WebView. After the package is cleared, the checker finds none,
 * initialize reports false and the local server receives no request.
 */
package com.draratix.android.sdk.webview;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import com.draratix.android.sdk.consent.ConsentStatus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebView;
import server.AdServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class WebViewCheckTest {

    @Test
    public void startNeedsTheWebViewThatTheCheckerFinds() throws Exception {
        try (AdServerStandIn server = startServer()) {
            Application app = RuntimeEnvironment.getApplication();
            assertTrue(WebViewCheckerFactory.createChecker().isAvailable(app));
            // Removes the WebView package that startServer set, as on a device without WebView.
            ShadowWebView.setCurrentWebViewPackage(null);
            assertFalse(WebViewCheckerFactory.createChecker().isAvailable(app));
            assertFalse(initialize(ConsentStatus.CONSENT_GIVEN));
            assertTrue(server.requests().isEmpty());
        }
    }
}
