/*
 * Both values come from VastAd.fromJson and default to 0; CachedAdPlayer uses duration whenever
 * the video view reports none.
 */
package com.draratix.android.sdk.preload;

/**
 * Timing of a VAST linear creative, in milliseconds.
 */
public final class VastVideoProgress {
    /** When the ad may be skipped; 0 when it cannot be skipped. */
    public final long offset;
    /** The length of the video. */
    public final long duration;

    public VastVideoProgress(long offset, long duration) {
        this.offset = offset;
        this.duration = duration;
    }
}
