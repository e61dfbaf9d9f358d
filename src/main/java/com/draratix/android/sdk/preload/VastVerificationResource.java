/*
 * Wraps one script URL; VastAd.fromJson creates one for each javascript_resources entry.
 */
package com.draratix.android.sdk.preload;

/**
 * One script resource of a VAST ad verification.
 */
public final class VastVerificationResource {
    /** Where the verification script is loaded from. */
    public final String url;

    public VastVerificationResource(String url) {
        this.url = url;
    }
}
