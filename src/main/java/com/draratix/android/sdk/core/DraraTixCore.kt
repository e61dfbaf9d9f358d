/*
 * A process-wide singleton that holds the active controller, the app context and the user id.
 * initialize checks for a WebView, builds one controller and loads it on the main scope. When
 * loading hands over to a controller on a newer script, takeOver swaps in the active one and
 * closes the old one; rollBack makes the same swap towards a controller on the base script.
 * getPlacement and setConsentStatus read the active controller at each call, so they follow any
 * swap.
 */
package com.draratix.android.sdk.core

import android.content.Context
import android.net.ConnectivityManager
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.placement.NoOpPlacementDelegate
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementType
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.ServiceUrls
import com.draratix.android.sdk.webview.WebViewCheckerFactory
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * The SDK's entry point for the hosting app: initialize it, get placements, set the consent status.
 */
object DraraTixCore {
    /** Version of this SDK, handed to every [DraraTixController]. */
    const val SDK_VERSION = "1.0.0"

    /** Hears once whether initialization succeeded. */
    fun interface InitializationListener {
        fun onInitialized(success: Boolean)
    }

    /** What a mediation adapter hosting this SDK may tell about itself; sent with ad requests. */
    class MediationInfo {
        /**
         * Plain Java fields that a Java host can set directly; each is null until set.
         */
        @JvmField var unityVersion: String? = null
        @JvmField var mediatorName: String? = null
        @JvmField var mediatorSdkVersion: String? = null
        @JvmField var mediatorAdapterVersion: String? = null
    }

    /** Facts about the SDK and its host that the request parameters read. */
    class SdkInfo {
        val mediationInfo = MediationInfo()

        /** Whether the device has a connected network right now (false before initialize). */
        val isNetworkAvailable: Boolean
            get() {
                // With no context yet, no connectivity service or no active network, the answer is
                // false.
                val connectivityManager = appContext?.getSystemService(Context.CONNECTIVITY_SERVICE) as? ConnectivityManager
                return connectivityManager?.activeNetworkInfo?.isConnected == true
            }
    }

    /**
     * One instance for the process, readable from Java as a static.
     */
    @JvmStatic
    val sdkInfo = SdkInfo()

    /** The controller in use; an upgrade of the core script replaces it. Null before initialize. */
    @Volatile
    @JvmStatic
    var draraTixController: DraraTixController? = null
        internal set

    /**
     * Null before initialize, so isNetworkAvailable reports false until then.
     */
    @Volatile
    internal var appContext: Context? = null

    @Volatile
    internal var userId: String = ""

    /**
     * A main-thread scope, so listener calls and controller swaps happen on the main thread.
     */
    private val scope = MainScope() + CoroutineName("DraraTixCore")

    /**
     * Starts the SDK: creates the controller around one script engine, loads the core script and
     * asks the ad server for this app's placements. The ad server is the one [ServiceUrls.baseUrl]
     * names (a setting: [ServiceUrls.setBaseUrl] or the system property draratix.baseUrl). The
     * listener hears the result on the main thread.
     */
    @JvmStatic
    fun initialize(
        context: Context,
        appId: String,
        userId: String,
        consentStatus: ConsentStatus,
        listener: InitializationListener
    ) {
        // Ads are shown in web views: without a WebView on the device the SDK does not start.
        if (!WebViewCheckerFactory.createChecker().isAvailable(context)) {
            Logger.e("Initialization failed: WebView is not available")
            // Reported through the scope, so even this early failure reaches the listener
            // asynchronously, on the main thread.
            scope.launch { listener.onInitialized(false) }
            return
        }
        // Set before the controller is built, because its constructor defaults read appContext and
        // userId.
        appContext = context.applicationContext
        this.userId = userId
        // Published as the active controller before loading ends, so getPlacement calls made
        // during loading already reach it.
        val controller = DraraTixController(ServiceUrls.baseUrl(), SDK_VERSION, appId, consentStatus)
        draraTixController = controller
        scope.launch {
            // With null, the base core script is loaded. For example, if the server announces a
            // newer script, load returns a different controller, which is swapped in below.
            when (val result = controller.load(null)) {
                is DraraTixController.InitResult.Success -> {
                    val active = result.draraTixController
                    // The core script was upgraded: the new controller took over the placements.
                    if (active !== controller) takeOver(controller, active)
                    // Placements are registered only on the controller that stays active, after
                    // any swap.
                    active.loadPlacements()
                    listener.onInitialized(true)
                }
                is DraraTixController.InitResult.Failure -> {
                    Logger.e("Initialization failed: ${result.error}")
                    listener.onInitialized(false)
                }
            }
        }
    }

    /** The core script's rollback message: the controller in use gives way to one on the base core script. */
    internal fun rollBack() {
        // The swap happens only when a controller exists and its rollback yields another one;
        // otherwise nothing changes.
        scope.launch {
            val current = draraTixController ?: return@launch
            val base = current.rollBack() ?: return@launch
            takeOver(current, base)
            base.loadPlacements()
        }
    }

    private fun takeOver(replaced: DraraTixController, active: DraraTixController) {
        // Swapping first means draraTixController already names the new controller by the time the
        // old scope and engine are closed.
        draraTixController = active
        replaced.dependencies.getCloseable().close()
    }

    /**
     * The tracked placement with this name. A name that is not (yet) one of the app's placements
     * gives an INVALID placement, which a later placements list upgrades in place.
     */
    @JvmStatic
    fun getPlacement(placementName: String): Placement {
        // Before initialize, each call returns a fresh INVALID placement whose delegate is a
        // NoOpPlacementDelegate.
        return draraTixController?.getPlacement(placementName)
            ?: Placement(NoOpPlacementDelegate(), PlacementType.INVALID, placementName)
    }

    /** Sets the user's consent status; the script hears the change. */
    @JvmStatic
    fun setConsentStatus(consentStatus: ConsentStatus) {
        // Before initialize the status is dropped; initialize takes its own consentStatus
        // argument.
        draraTixController?.setConsentStatus(consentStatus)
    }
}
