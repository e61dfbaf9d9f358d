package com.draratix.android.sdk.core;

/**
 * Why a placement could not be shown, as given to AdListener.onAdDisplayError.
 */
public enum AdErrorType {
    /** The placement name is not one of the app's placements (an INVALID placement). */
    PLACEMENT_DOES_NOT_EXIST,
    /** The script reported an error while displaying the ad. */
    DISPLAY_ERROR
}
