package com.draratix.android.sdk.placement;

/**
 * Handles when a rewarded ad has completed its display.
 */
public interface RewardedAdListener extends AdListener {
    /**
     * Called when an ad shown to a user has completed playback for its entirety and is ready to
     * grant the user a reward.
     * @param ad ad object that was rewarded.
     * @param reward reward name.
     * @param amount reward amount.
     */
    void onAdRewarded(Ad ad, String reward, int amount);
}
