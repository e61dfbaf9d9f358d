/*
 * Contract for looking up the advertising id, answered as a GaidResult instead of thrown.
 */
package com.draratix.android.sdk.utility

import android.content.Context

/** Looks up the device's advertising id; blocking, so call it off the main thread. */
interface GaidController {
    fun fetchGaid(context: Context): GaidResult
}
