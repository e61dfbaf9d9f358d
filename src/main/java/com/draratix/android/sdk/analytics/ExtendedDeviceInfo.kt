/*
 * Declares the device and app values the script reads as request parameters. Only initialize
 * suspends; every getter answers at once. The nullable getters (app version name, network type,
 * carrier name) may have no value.
 */
package com.draratix.android.sdk.analytics

/**
 * The request parameters the script reads from the device, as the global
 * `HYPRRequestParamListener`.
 */
interface ExtendedDeviceInfo {
    fun getUserAgent(): String

    /** Installs the script's request parameter manager and looks up the advertising id. */
    suspend fun initialize()

    fun getAppId(): String

    fun getAppName(): String

    fun getPackageName(): String

    fun getHostName(): String

    fun getDeviceToken(): String

    fun isDebugBuild(): Boolean

    fun getDeviceJson(): String

    fun getDeviceIdentifier(): String

    fun getDisplayDensity(): Float

    fun getScreenWidth(): Int

    fun getScreenHeight(): Int

    fun getScreenScale(): Float

    fun getLocale(): String

    fun getTimeZone(): String

    fun getAppVersionName(): String?

    fun isSideloaded(): Boolean

    fun isDarkMode(): Boolean

    fun getNetworkType(): String?

    fun getCarrierName(): String?

    fun isNetworkAvailable(): Boolean

    fun getDeviceInfoJson(): String
}
