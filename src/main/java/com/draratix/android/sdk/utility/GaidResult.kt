/*
 * Callers branch on the two cases: an id with its opt-out flag, or a message.
 */
package com.draratix.android.sdk.utility

/** The outcome of an advertising id lookup. */
sealed class GaidResult {
    data class GaidSuccess(val gaid: String, val limitAdTracking: Boolean) : GaidResult()

    data class GaidFailure(val message: String) : GaidResult()
}
