/*
 * Values for AdImpl.allowedOrientation, which may not be null.
 */
package com.draratix.android.sdk.model.ad;

/**
 * The orientations an offer allows the offer viewer to take.
 */
public enum Orientation {
    PORTRAIT,
    LANDSCAPE,
    ANY
}
