package com.draratix.android.sdk.utility

import android.content.Context
import android.util.Log

/** The SDK's one log utility; callers use it as `Logger2` or as `Logger`. */
typealias Logger = Logger2

object Logger2 {
    private const val TAG = "DraraTix"

    @Volatile
    private var allLogsEnabled = false

    @JvmStatic
    fun setAllLogsEnabled(context: Context, enabled: Boolean) {
        allLogsEnabled = enabled
    }

    @JvmStatic @JvmOverloads
    fun d(message: String?, throwable: Throwable? = null) {
        if (allLogsEnabled) Log.d(TAG, message.toString(), throwable)
    }

    @JvmStatic
    fun debug(message: String?) = d(message)

    @JvmStatic
    fun log(message: String?) = d(message)

    @JvmStatic
    fun i(message: String?) {
        Log.i(TAG, message.toString())
    }

    @JvmStatic @JvmOverloads
    fun w(message: String?, throwable: Throwable? = null) {
        Log.w(TAG, message.toString(), throwable)
    }

    @JvmStatic
    fun warn(message: String?) = w(message)

    @JvmStatic @JvmOverloads
    fun e(message: String?, throwable: Throwable? = null) {
        Log.e(TAG, message.toString(), throwable)
    }

    @JvmStatic
    fun error(message: String?) = e(message)

    @JvmStatic @JvmOverloads
    fun logError(message: String?, throwable: Throwable? = null) = e(message, throwable)

    @JvmStatic
    fun logException(message: String?, throwable: Throwable?) = e(message, throwable)
}
