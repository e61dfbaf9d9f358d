/*
 * Looks up PowerManager once and reads its power save flag again on every call, so the answer is
 * never cached.
 */
package com.draratix.android.sdk.powersavemode

import android.content.Context
import android.os.PowerManager

/** Answers whether the device is in power save mode. */
class PowerSaveModeListener(context: Context) {
    private val powerManager = context.getSystemService(Context.POWER_SERVICE) as PowerManager

    fun isPowerSaveMode(): Boolean = powerManager.isPowerSaveMode
}
