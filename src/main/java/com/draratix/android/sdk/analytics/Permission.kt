/*
 * The five permissions that PermissionMapper maps to Android names and report keys.
 */
package com.draratix.android.sdk.analytics

/** The device permissions whose authorization status is reported to the ad server. */
enum class Permission {
    CALENDAR,
    STORAGE,
    LOCATION,
    CAMERA,
    MICROPHONE,
}
