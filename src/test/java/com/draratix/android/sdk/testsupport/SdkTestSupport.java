package com.draratix.android.sdk.testsupport;

import static org.junit.Assert.assertTrue;

import android.os.Looper;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.AdErrorType;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.placement.Ad;
import com.draratix.android.sdk.placement.RewardedAdListener;
import com.draratix.android.sdk.utility.ServiceUrls;
import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import server.AdServerStandIn;

/** Starts the SDK as an app does, against the ad-server stand-in on 127.0.0.1. */
public final class SdkTestSupport {
    private SdkTestSupport() {}

    /** The stand-in server on a free loopback port, with the SDK's base URL pointed at it. */
    public static AdServerStandIn startServer() throws IOException {
        AdServerStandIn server = AdServerStandIn.start();
        ServiceUrls.setBaseUrl(server.baseUrl());
        return server;
    }

    /** Initializes the SDK and returns what the app's listener heard. */
    public static boolean initialize(ConsentStatus consentStatus) {
        AtomicReference<Boolean> result = new AtomicReference<>();
        DraraTixCore.initialize(RuntimeEnvironment.getApplication(), "app-1", "user-1", consentStatus, result::set);
        waitFor(() -> result.get() != null);
        return result.get();
    }

    /** Runs the main looper until the condition holds; fails after 15 seconds. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out waiting", System.currentTimeMillis() < end);
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** An app's ad listener that records each callback as a word, e.g. "available" or "closed true". */
    public static final class RecordingListener implements RewardedAdListener {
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
