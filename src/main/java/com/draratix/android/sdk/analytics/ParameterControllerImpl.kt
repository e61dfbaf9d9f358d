/*
 * Supplies device, app and SDK values to JS, and registers itself as a script-engine global so JS
 * code can call back into it. initialize() first installs a JS RequestParameterManager built from
 * the preloaded parameters. It then fetches the advertising ID on the IO dispatcher and stores the
 * ID and its limit flag in volatile fields. Until that fetch succeeds, getNetworkType and
 * getCarrierName return null and isDarkMode returns false. Most other getters read the Context,
 * system services or DraraTixCore.sdkInfo afresh on each call, and many return JSON encoded as a
 * string.
 */
package com.draratix.android.sdk.analytics

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings
import android.security.NetworkSecurityPolicy
import android.telephony.TelephonyManager
import android.text.TextUtils
import android.util.DisplayMetrics
import android.view.WindowInsets
import android.view.WindowManager
import androidx.core.content.ContextCompat
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.preload.PreloadedVastData
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.GaidControllers
import com.draratix.android.sdk.utility.GaidController
import com.draratix.android.sdk.utility.GaidResult
import com.draratix.android.sdk.utility.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.floor

/**
 * Fetches misc parameters that add additional data to ad request calls.
 * Registers itself with the JS engine so the JS can read the parameters.
 */
internal class ParameterControllerImpl @JvmOverloads constructor(
    private val context: Context,
    private val jsEngine: ScriptEngine,
    private val preloadedVastCache: PreloadedVastData,
    private val powerSaveModeListener: PowerSaveModeListener,
    private val connectionInfo: ConnectionInfo,
    private val gaidController: GaidController = GaidControllers,
    scope: CoroutineScope
) : ExtendedDeviceInfo {

    @Volatile
    private var gaid: String? = null

    /**
     * Stays false unless the advertising ID fetch succeeds.
     */
    @Volatile
    private var limitAdTracking: Boolean = false

    /**
     * Registering in init lets the JS side reach this object as soon as it is constructed, before
     * initialize() runs.
     */
    init {
        jsEngine.setGlobal("HYPRRequestParamListener", this)
    }

    /**
     * Returns a JSON array of the permission names this app declares in its manifest. A null
     * permission list or a missing package both yield "[]".
     */
    override fun getUserAgent(): String {
        val storagePermissions = try {
            JSONArray(
                context.packageManager.getPackageInfo(
                    context.packageName,
                    PackageManager.GET_PERMISSIONS
                ).requestedPermissions.orEmpty().toList()
            )
        } catch (nnfe: PackageManager.NameNotFoundException) {
            Logger.w("Unable to get list of permissions from Android Manifest")
            JSONArray()
        }
        return storagePermissions.toString()
    }

    override suspend fun initialize() {
        // The preloaded parameters are spliced directly into a JS constructor expression, so
        // getParameters() must produce valid JS source.
        val requestParameterManager = "new RequestParameterManager(${preloadedVastCache.getParameters()})"
        jsEngine.insertGlobal("HYPRRequestParameterManager", requestParameterManager)
        // The advertising ID lookup runs on the IO dispatcher. On failure, the fields keep their
        // previous values.
        withContext(Dispatchers.IO) {
            when (val gaidResult = gaidController.fetchGaid(context)) {
                is GaidResult.GaidSuccess -> {
                    gaid = gaidResult.gaid
                    limitAdTracking = gaidResult.limitAdTracking
                }
                is GaidResult.GaidFailure -> Logger.w("gaid fetched failed")
            }
        }
    }

    /**
     * Yields {"unity_version":...} when a Unity version is set, otherwise "{}".
     */
    override fun getAppId(): String {
        val unityVersionJson = JSONObject()
        with(unityVersionJson) {
            DraraTixCore.sdkInfo.mediationInfo.unityVersion?.let {
                put(UNITY_VERSION, it)
            }
        }
        return unityVersionJson.toString()
    }

    /**
     * The mediator object is added when any of the three fields is non-null. JSONObject.put drops
     * null values, so a name alone yields {"mediator":{"name":...}}.
     */
    override fun getAppName(): String {
        val mediatorJson = JSONObject()
        with(DraraTixCore.sdkInfo) {
            if (mediationInfo.mediatorName != null || mediationInfo.mediatorSdkVersion != null || mediationInfo.mediatorAdapterVersion != null) {
                mediatorJson.put("mediator", JSONObject().apply {
                    put("name", mediationInfo.mediatorName)
                    put("sdk_version", mediationInfo.mediatorSdkVersion)
                    put("adapter_version", mediationInfo.mediatorAdapterVersion)
                })
            }
        }
        return mediatorJson.toString()
    }

    /**
     * A fixed capability map that does not inspect the device.
     */
    override fun getPackageName(): String = "{\"sms\":true,\"storePicture\":true,\"inlineVideo\":true,\"calendar\":true,\"tel\":true}"

    /**
     * Delegates to getDeviceToken, so both return the same screen-size JSON.
     */
    override fun getHostName(): String {
        return getDeviceToken()
    }

    /**
     * Converts the pixel width and height with DisplayUtils.pixelsToDp and floors each result, so
     * a value such as 411.4 dp becomes 411.
     */
    override fun getDeviceToken(): String {
        val displayMetrics = context.resources.displayMetrics
        val screenWidth = floor(
            DisplayUtils.pixelsToDp(
                displayMetrics.widthPixels,
                context
            )
        ).toInt()
        val screenHeight = floor(
            DisplayUtils.pixelsToDp(
                displayMetrics.heightPixels,
                context
            )
        ).toInt()
        return JSONObject().apply {
            put("width", screenWidth)
            put("height", screenHeight)
        }.toString()
    }

    /**
     * Reports the power save listener's state.
     */
    override fun isDebugBuild(): Boolean {
        return powerSaveModeListener.isPowerSaveMode()
    }

    /**
     * Produces "{}" unless the SIM is ready; when it is, the carrier object is stored under key
     * "0".
     */
    override fun getDeviceJson(): String = JSONObject().apply {
        val telephonyManager = context.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager
        // Sim Status Ready:5
        if (telephonyManager.simState == TelephonyManager.SIM_STATE_READY) {
            val carrierName = telephonyManager.networkOperatorName
            val networkOperator = telephonyManager.networkOperator
            // The network operator may be empty
            val mobileCountryCode = if (!TextUtils.isEmpty(networkOperator)) {
                networkOperator.substring(0, 3)
            } else {
                null
            }
            val mobileNetworkCode = if (!TextUtils.isEmpty(networkOperator)) {
                networkOperator.substring(3)
            } else {
                null
            }
            val carrier = JSONObject().apply {
                put("carrier_name", carrierName)
                put("mobile_country_code", mobileCountryCode)
                put("mobile_network_code", mobileNetworkCode)
            }
            put("0", carrier)
        }
    }.toString()

    /**
     * Settings.Secure.getString can return null; orEmpty turns that into an empty string.
     */
    override fun getDeviceIdentifier(): String = Settings.Secure.getString(
        context.contentResolver, Settings.Secure.ANDROID_ID
    ).orEmpty()

    /**
     * Returns the app's target SDK level as a float, e.g. 34 becomes 34.0.
     */
    override fun getDisplayDensity(): Float {
        return context.applicationContext.applicationInfo.targetSdkVersion.toFloat()
    }

    /**
     * On API 30 and up, the result is the window bounds minus the left and right system bar
     * insets, counted even when the bars are hidden; e.g. 1080 minus 0 and 63 gives 1017. Older
     * versions return the full display width in pixels with no inset subtraction.
     */
    override fun getScreenWidth(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetric = windowManager.currentWindowMetrics
            val insets = windowMetric.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetric.bounds.width() - insets.left - insets.right
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.widthPixels
        }
    }

    /**
     * Mirrors getScreenWidth for height: on API 30 and up, the top and bottom insets are
     * subtracted, e.g. 2400 minus 63 and 126 gives 2211.
     */
    override fun getScreenHeight(): Int {
        val windowManager = context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val windowMetric = windowManager.currentWindowMetrics
            val insets = windowMetric.windowInsets.getInsetsIgnoringVisibility(WindowInsets.Type.systemBars())
            windowMetric.bounds.width() - insets.left
            windowMetric.bounds.height() - insets.top - insets.bottom
        } else {
            val displayMetrics = DisplayMetrics()
            windowManager.defaultDisplay.getMetrics(displayMetrics)
            displayMetrics.heightPixels
        }
    }

    override fun getScreenScale(): Float {
        return context.resources.displayMetrics.density
    }

    override fun getLocale(): String {
        return connectionInfo.locale
    }

    /**
     * Returns the app's package name.
     */
    override fun getTimeZone(): String {
        return context.packageName
    }

    /**
     * Uses the PackageInfoFlags overload on API 33 and up. A RuntimeException yields "Unknown",
     * while a null versionName is returned as null.
     */
    override fun getAppVersionName(): String? = try {
        val packageInfo = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.packageManager.getPackageInfo(context.packageName, PackageManager.PackageInfoFlags.of(0))
        } else {
            context.packageManager.getPackageInfo(context.packageName, 1)
        }
        packageInfo.versionName
    } catch (exception: RuntimeException) {
        "Unknown"
    }

    /**
     * On API 23 and up, reports whether the network security policy permits cleartext traffic;
     * below that it returns true.
     */
    override fun isSideloaded(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            NetworkSecurityPolicy.getInstance().isCleartextTrafficPermitted
        } else {
            true
        }
    }

    /**
     * This and the next two getters expose what initialize() stored: the limit-tracking flag here,
     * then the advertising ID itself.
     */
    override fun isDarkMode(): Boolean = limitAdTracking

    override fun getNetworkType(): String? = gaid

    override fun getCarrierName(): String? = gaid

    override fun isNetworkAvailable() = DraraTixCore.sdkInfo.isNetworkAvailable

    /**
     * Every Permission value gets a key: AUTHORIZED when granted, otherwise NOTDETERMINED. A
     * refused permission is therefore reported the same way as one never requested.
     */
    override fun getDeviceInfoJson(): String {
        val mapJson = JSONObject()
        try {
            for (permissionCode in Permission.values()) {
                val accepted = ContextCompat.checkSelfPermission(
                    context, PermissionMapper.toPermissionName(permissionCode)
                ) == PackageManager.PERMISSION_GRANTED
                val status = if (accepted) AuthorizationStatus.AUTHORIZED else AuthorizationStatus.NOTDETERMINED
                mapJson.put(PermissionMapper.toPermissionKey(permissionCode), AuthorizationStatus.getStatusName(status))
            }
        } catch (nnfe: PackageManager.NameNotFoundException) {
            Logger.w("Unable to get list of permissions from Android Manifest")
        }
        return mapJson.toString()
    }

    private companion object {
        const val UNITY_VERSION = "unity_version"
    }
}
