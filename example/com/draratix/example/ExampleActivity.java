/*
 * Drives one rewarded ad through the SDK's host-facing API. onCreate initializes DraraTixCore, and
 * only its success callback gets the placement, makes this activity its listener and loads it. The
 * listener callbacks show the ad once it is available and print every event. adFlowEnded is the
 * only shared state: it is set when initialization fails, when no ad is available or when the ad
 * closes, and ExampleRun polls it to know the run is over.
 */
package com.draratix.example;

import android.app.Activity;
import android.os.Bundle;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.AdErrorType;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.placement.Ad;
import com.draratix.android.sdk.placement.Placement;
import com.draratix.android.sdk.placement.RewardedAdListener;

/**
 * A host app's screen: initializes the SDK, gets a placement, loads it, shows it once available and
 * prints each callback it receives.
 */
public class ExampleActivity extends Activity implements RewardedAdListener {
    public static final String PLACEMENT_NAME = "rewarded_main";

    /** Set once the ad flow is over (closed, or nothing to show). */
    public volatile boolean adFlowEnded;

    private Placement placement;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DraraTixCore.initialize(this, "example-app", "example-user", ConsentStatus.CONSENT_GIVEN, success -> {
            print("onInitialized " + success);
            // Without a placement no listener callback can end the flow, so a failed
            // initialization ends it here.
            if (!success) {
                adFlowEnded = true;
                return;
            }
            placement = DraraTixCore.getPlacement(PLACEMENT_NAME);
            // The listener is set before load(), so the result of the load reaches onAdAvailable
            // or onAdNotAvailable.
            placement.setListener(this);
            print("loading placement " + placement.getName());
            placement.load();
        });
    }

    @Override
    public void onAdAvailable(Ad ad) {
        print("onAdAvailable " + ad.getName());
        // The placement field is asked, not the ad argument. It was assigned before load() was
        // called, so it is non-null here.
        if (placement.isAvailable()) {
            placement.show();
        }
    }

    @Override
    public void onAdNotAvailable(Ad ad) {
        print("onAdNotAvailable " + ad.getName());
        adFlowEnded = true;
    }

    @Override
    public void onAdDisplayError(Ad ad, AdErrorType errorType) {
        print("onAdDisplayError " + ad.getName() + " " + errorType);
    }

    @Override
    public void onAdStarted(Ad ad) {
        print("onAdStarted " + ad.getName());
    }

    @Override
    public void onAdRewarded(Ad ad, String reward, int amount) {
        print("onAdRewarded " + ad.getName() + " " + amount + " " + reward);
    }

    @Override
    public void onAdClosed(Ad ad, boolean didShow) {
        print("onAdClosed " + ad.getName() + " finished=" + didShow);
        adFlowEnded = true;
    }

    @Override
    public void onAdExpired(Ad ad) {
        print("onAdExpired " + ad.getName());
    }

    private static void print(String callback) {
        System.out.println("[ExampleActivity] " + callback);
    }
}
