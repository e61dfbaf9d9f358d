/*
 * Holds one verification as fromJson builds it: vendor and parameters may be null, and resources
 * has one entry per script URL and may be empty.
 */
package com.draratix.android.sdk.preload;

import java.util.List;

/**
 * A VAST ad verification: the vendor, its parameters and its script resources.
 */
public final class VastVerification {
    /** May be null or empty. */
    public final String vendorKey;
    /** Null when the verification has no parameters. */
    public final String verificationParameters;
    public final List<VastVerificationResource> resources;

    public VastVerification(String vendorKey, String verificationParameters, List<VastVerificationResource> resources) {
        this.vendorKey = vendorKey;
        this.verificationParameters = verificationParameters;
        this.resources = resources;
    }
}
