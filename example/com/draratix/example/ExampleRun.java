/*
 * Runs ExampleActivity end to end under Robolectric, in one test, against the ad server that
 * startServer opens. It waits until either the flow ends or the SDK has started an activity, which
 * Robolectric's shadow application records. If an activity was started, it builds the offer screen
 * from that intent, takes the web view's script bridge and makes the calls the offer page would
 * make. It then waits for the screen to finish and tears it down. The run ends when
 * ExampleActivity's adFlowEnded is set.
 */
package com.draratix.example;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;

import android.content.Intent;
import android.webkit.WebView;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.jsbridge.AdEventBridge;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import server.AdServerStandIn;

/**
 * Runs the example host app on Robolectric against the ad-server stand-in:
 * mvn -q test -Dtest=ExampleRun -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun {

    @Test
    public void run() throws Exception {
        // Try-with-resources closes the server whether the run ends normally or throws.
        try (AdServerStandIn server = startServer()) {
            System.out.println("[ExampleRun] ad server stand-in at " + server.baseUrl());
            ExampleActivity example = Robolectric.buildActivity(ExampleActivity.class).setup().get();

            // The SDK starts its offer screen; Robolectric records the intent, the run opens it.
            AtomicReference<Intent> started = new AtomicReference<>();
            // adFlowEnded is checked first, so an ended flow stops the wait with no intent.
            // updateAndGet keeps the first intent found and returns it unchanged on later polls,
            // so no further started activities are taken from the queue.
            waitFor(() -> example.adFlowEnded || started.updateAndGet(intent -> intent != null ? intent
                    : Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
            if (started.get() != null) {
                ActivityController<DraraTixOfferViewerActivity> offer =
                        Robolectric.buildActivity(DraraTixOfferViewerActivity.class, started.get()).setup();
                WebViewContainer container = offer.get().findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
                WebView webView = container.getWebView();
                System.out.println("[ExampleRun] offer screen opened: " + Shadows.shadowOf(webView).getLastLoadedUrl());

                // Robolectric's WebView runs no page script: the run does what the offer page's
                // script and buttons do ("Complete the offer", then "Close").
                AdEventBridge page = (AdEventBridge) Shadows.shadowOf(webView).getJavascriptInterface("DraraTixAdEventBridge");
                // The bridge calls follow the order the page makes them: ready, completed, paid
                // out, closed. The wait below expects the last of them to end with the screen
                // finishing.
                page.pageReady();
                page.adDidComplete();
                page.payoutComplete();
                page.closeAd();
                waitFor(() -> offer.get().isFinishing());
                // Completing the lifecycle makes the offer activity's onDestroy run, which reaches
                // DraraTixBaseViewController.onDestroy and its dismissal report; only after that
                // is adFlowEnded awaited.
                offer.pause().stop().destroy();
                System.out.println("[ExampleRun] offer screen closed");
            }
            waitFor(() -> example.adFlowEnded);
            System.out.println("[ExampleRun] ad flow ended");
        }
    }
}
