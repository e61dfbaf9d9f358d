package com.draratix.android.sdk.network;

/**
 * Marker interface with no members; fetchWithBody receives it.
 */
public interface NetworkTask {
}
