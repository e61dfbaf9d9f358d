/*
 * Helpers that run the SDK in Robolectric tests through the same calls an app makes, against an
 * AdServerStandIn. startServer starts that server and points ServiceUrls at it, so it comes before
 * initialize; its edited-data form lets a test change one ad file on a copy. show and showOffer
 * chain initialize, load, show and started. Every wait in them goes through waitFor, which pumps
 * the main looper so callbacks posted there can run. RecordingListener holds the callback words
 * those waits poll.
 */
package com.draratix.android.sdk.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.AdErrorType;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.placement.Ad;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.RewardedAdListener;
import com.draratix.android.sdk.utility.ServiceUrls;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.android.controller.ActivityController;
import server.AdServerStandIn;

/** Starts the SDK as an app does, against the ad-server stand-in on 127.0.0.1. */
public final class SdkTestSupport {
    private SdkTestSupport() {}

    /** The stand-in server on a free loopback port, with the SDK's base URL pointed at it. */
    public static AdServerStandIn startServer() throws IOException {
        AdServerStandIn server = AdServerStandIn.start();
        ServiceUrls.setBaseUrl(server.baseUrl());
        // The device has a WebView (the SDK's start checks for one).
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        return server;
    }

    /** As {@link #startServer()}, on a copy of the stand-in's data with one file's text replaced. */
    public static AdServerStandIn startServer(String file, String text, String replacement) throws IOException {
        // A fresh temporary copy, so the edit never touches the DEFAULT_DATA_DIR files that other
        // tests read.
        java.io.File data = java.nio.file.Files.createTempDirectory("stand-in-data").toFile();
        kotlin.io.FilesKt.copyRecursively(new java.io.File(AdServerStandIn.DEFAULT_DATA_DIR), data, true, (f, e) -> kotlin.io.OnErrorAction.TERMINATE);
        java.io.File edited = new java.io.File(data, file);
        String content = kotlin.io.FilesKt.readText(edited, java.nio.charset.StandardCharsets.UTF_8);
        // Fails early when text is absent, since String.replace would otherwise change nothing and
        // the test would run on unedited data.
        assertTrue(file + " holds " + text, content.contains(text));
        // Every occurrence is replaced; ViewabilityTest, for one, swaps the offer's id line for
        // the same line followed by its viewing fields.
        kotlin.io.FilesKt.writeText(edited, content.replace(text, replacement), java.nio.charset.StandardCharsets.UTF_8);
        AdServerStandIn server = AdServerStandIn.start(data.toPath());
        ServiceUrls.setBaseUrl(server.baseUrl());
        ShadowWebView.setCurrentWebViewPackage(new PackageInfo());
        return server;
    }

    /** Initializes the SDK and returns what the app's listener heard. */
    public static boolean initialize(ConsentStatus consentStatus) {
        // Stays null until the SDK calls result::set, which is how the wait tells a start that has
        // not answered yet from one that answered false.
        AtomicReference<Boolean> result = new AtomicReference<>();
        DraraTixCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "user-1", consentStatus, result::set);
        waitFor(() -> result.get() != null);
        // False when the start fails, as WebViewCheckTest expects once no WebView package is set.
        return result.get();
    }

    /** Initializes, loads and shows the placement; nothing else is waited for. */
    public static Placement show(String placementName, RecordingListener listener) {
        // Asserts a successful start with consent given, so show suits only tests where
        // initialization is meant to succeed.
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        Placement placement = DraraTixCore.getPlacement(placementName);
        placement.setListener(listener);
        placement.load();
        // Only availability ends this wait; a notAvailable load is not noticed here and times out
        // after 15 seconds.
        waitFor(() -> listener.events.contains("available"));
        placement.show();
        return placement;
    }

    /** Waits for the activity the SDK starts next and starts it as the system would. */
    public static <T extends Activity> ActivityController<T> started(Class<T> type) {
        AtomicReference<Intent> intent = new AtomicReference<>();
        // Each poll pops the next started intent. Storing a null leaves the slot null, so the loop
        // ends on the first real intent, which is kept for the checks below.
        waitFor(() -> intent.compareAndSet(null, Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity())
                && intent.get() != null);
        // The first activity started must be this type; a different one fails the test instead of
        // being skipped.
        assertEquals(type.getName(), intent.get().getComponent().getClassName());
        // setup() runs create, start, postCreate, resume and visible, so the activity is resumed
        // and shown when it is returned.
        return Robolectric.buildActivity(type, intent.get()).setup();
    }

    /** Initializes, loads and shows the placement, and starts the offer activity the SDK asked for. */
    public static ActivityController<DraraTixOfferViewerActivity> showOffer(String placementName, RecordingListener listener) {
        show(placementName, listener);
        return started(DraraTixOfferViewerActivity.class);
    }

    /** Evaluates an expression in the SDK's script engine. */
    public static Object script(String js) {
        return DraraTixCore.getDraraTixController().getJsEngine().evaluateForResponse(js);
    }

    /** The SDK's disk cache file of the media at this URL; it exists once the download is complete. */
    public static java.io.File cachedMedia(String url) {
        // Mirrors the cache layout: the files dir, draratix_cache, the key AssetKeyUtils derives
        // from the URL, and the ".0" suffix that DiskLruCacheTest counts as one value file per
        // entry.
        return new java.io.File(RuntimeEnvironment.getApplication().getFilesDir(),
                "draratix_cache/" + com.draratix.android.sdk.utility.AssetKeyUtils.transformUrlIntoAssetKey(url) + ".0");
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        // A wall-clock deadline, so a condition that never holds fails after 15 real seconds,
        // however much looper time passes.
        long end = System.currentTimeMillis() + 15_000;
        // Checked before idling, so a condition that already holds returns without running any
        // task.
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            // idle() runs only tasks that are already due and leaves the looper clock alone;
            // delayed work needs idleFor, which ViewabilityTest calls inside its condition.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                // Lets other threads make progress between polls.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // Turns an interrupt into a test failure rather than continuing the loop.
                throw new AssertionError(e);
            }
        }
    }

    /** An app's ad listener that records each callback as a word, e.g. "available" or "closed true". */
    public static final class RecordingListener implements RewardedAdListener {
        /**
         * A thread-safe list, so waitFor conditions can read it even while a callback from another
         * thread adds to it.
         */
        public final List<String> events = new CopyOnWriteArrayList<>();

        @Override public void onAdAvailable(Ad ad) { events.add("available"); }
        @Override public void onAdNotAvailable(Ad ad) { events.add("notAvailable"); }
        @Override public void onAdDisplayError(Ad ad, AdErrorType error) { events.add("displayError " + error); }
        @Override public void onAdStarted(Ad ad) { events.add("started"); }
        @Override public void onAdClosed(Ad ad, boolean finished) { events.add("closed " + finished); }
        @Override public void onAdRewarded(Ad ad, String reward, int amount) { events.add("rewarded " + reward + " " + amount); }
        @Override public void onAdExpired(Ad ad) { events.add("expired"); }
    }
}
