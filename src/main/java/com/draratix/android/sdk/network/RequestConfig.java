package com.draratix.android.sdk.network;

import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Map;

/**
 * Per-request HTTP settings: whether to follow redirects, read and connect timeouts in
 * milliseconds, and extra request headers.
 */
public final class RequestConfig {
    public final boolean followRedirect;
    public final int readTimeout;
    public final int connectionTimeout;
    public final Map<String, String> additionalHeaders;

    public RequestConfig(boolean followRedirect, int readTimeout, int connectionTimeout, Map<String, String> additionalHeaders) {
        Intrinsics.checkNotNullParameter(additionalHeaders, "additionalHeaders");
        this.followRedirect = followRedirect;
        this.readTimeout = readTimeout;
        this.connectionTimeout = connectionTimeout;
        this.additionalHeaders = additionalHeaders;
    }

    /** All defaults: follows redirects, 30000 ms timeouts, no extra headers. */
    public RequestConfig() {
        this(0, null, 15);
    }

    /** The defaults with the given read timeout in milliseconds. */
    public RequestConfig(int readTimeout) {
        this(true, readTimeout, 30000, new HashMap());
    }

    // Bits of defaultsMask: 1 follows redirects, 2 and 4 use 30000 ms timeouts, 8 uses empty headers.
    public RequestConfig(int connectionTimeout, Map additionalHeaders, int defaultsMask) {
        // Mask 14 (2|4|8) gives no redirects, 30000 ms for both timeouts and empty headers. Mask 0
        // gives no redirects, readTimeout 0, and the caller's connectionTimeout and headers.
        this((defaultsMask & 1) != 0, (defaultsMask & 2) != 0 ? 30000 : 0,
                (defaultsMask & 4) != 0 ? 30000 : connectionTimeout,
                (defaultsMask & 8) != 0 ? new HashMap() : additionalHeaders);
    }
}
