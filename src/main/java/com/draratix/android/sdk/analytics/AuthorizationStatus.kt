/*
 * Two permission states. getStatusName gives each one the lower-case name the ad server expects,
 * and because the when is exhaustive a new constant fails to compile until it gets a name.
 */
package com.draratix.android.sdk.analytics

/** Whether a permission has been granted, as reported to the ad server. */
enum class AuthorizationStatus {
    AUTHORIZED,
    NOTDETERMINED;

    companion object {
        /** The name the ad server knows the status by. */
        @JvmStatic
        fun getStatusName(status: AuthorizationStatus): String = when (status) {
            AUTHORIZED -> "authorized"
            NOTDETERMINED -> "not_determined"
        }
    }
}
