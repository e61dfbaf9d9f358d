/*
 * Reads the advertising id by reflection, so the Play services class is looked up only at run time
 * and its absence becomes a failure result instead of a crash. The static lookup is invoked with a
 * null receiver, and the id and opt-out flag are then read from the returned object.
 */
package com.draratix.android.sdk.utility

import android.content.Context

/**
 * The default [GaidController]: asks the advertising id client of Google Play services when the
 * host app ships it, and fails otherwise.
 */
object GaidControllers : GaidController {
    private const val ADVERTISING_ID_CLIENT = "com.google.android.gms.ads.identifier.AdvertisingIdClient"

    override fun fetchGaid(context: Context): GaidResult = try {
        val info = Class.forName(ADVERTISING_ID_CLIENT)
            .getMethod("getAdvertisingIdInfo", Context::class.java)
            .invoke(null, context)
        val gaid = info.javaClass.getMethod("getId").invoke(info) as String?
        val limitAdTracking = info.javaClass.getMethod("isLimitAdTrackingEnabled").invoke(info) as Boolean
        // A null id gives a failure; any exception, including a missing class or method, becomes a
        // failure carrying its toString.
        if (gaid != null) {
            GaidResult.GaidSuccess(gaid, limitAdTracking)
        } else {
            GaidResult.GaidFailure("No advertising id")
        }
    } catch (e: Exception) {
        GaidResult.GaidFailure(e.toString())
    }
}
