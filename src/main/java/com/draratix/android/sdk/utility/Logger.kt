/*
 * Writes to the platform log under one tag. Only debug output depends on the switch; info, warning
 * and error always print.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log

/** The SDK's one log utility. */
object Logger {
    private const val TAG = "DraraTix"

    /**
     * Volatile so that a switch flipped on one thread is seen by loggers on other threads.
     */
    @Volatile
    private var allLogsEnabled = false

    @JvmStatic
    fun setAllLogsEnabled(context: Context, enabled: Boolean) {
        allLogsEnabled = enabled
    }

    @JvmStatic @JvmOverloads
    fun d(message: String?, throwable: Throwable? = null) {
        // A null message prints as the text null.
        if (allLogsEnabled) Log.d(TAG, message.toString(), throwable)
    }

    @JvmStatic
    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }

    @JvmStatic @JvmOverloads
    fun w(message: String?, throwable: Throwable? = null) {
        Log.w(TAG, message.toString(), throwable)
    }

    @JvmStatic @JvmOverloads
    fun e(message: String?, throwable: Throwable? = null) {
        Log.e(TAG, message.toString(), throwable)
    }
}
