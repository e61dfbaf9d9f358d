/*
 * Owns one script engine and every native controller the core script talks to. They are built as
 * fields in declaration order, because later ones take earlier ones as arguments. load puts a core
 * script into the engine, stores the ids and the SDK version, starts the consent, cache, parameter
 * and preload controllers, and runs the script's initialization. The result may hand over to
 * another controller built on a newer script. After a successful load, loadPlacements registers
 * the placements. Placement calls then go to the placement and presentation controllers on the
 * main-thread scope that this class also is.
 */
package com.draratix.android.sdk.core

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorControllerImpl
import com.draratix.android.sdk.analytics.DefaultEventController
import com.draratix.android.sdk.analytics.ParameterControllerImpl
import com.draratix.android.sdk.consent.ConsentController
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.js.QuackScriptEngine
import com.draratix.android.sdk.core.js.ScriptEngineFactory
import com.draratix.android.sdk.initialization.CoreJsOutcome
import com.draratix.android.sdk.initialization.InitializationController
import com.draratix.android.sdk.initialization.JsCallbacks
import com.draratix.android.sdk.initialization.LoadResult
import com.draratix.android.sdk.initialization.UpdateController
import com.draratix.android.sdk.listener.ListenerHolderImpl
import com.draratix.android.sdk.network.HttpNetworkController
import com.draratix.android.sdk.network.JSNetworkController
import com.draratix.android.sdk.openmeasurement.DefaultOpenMeasurementController
import com.draratix.android.sdk.openmeasurement.OmInitializer
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.PlacementControllerImpl
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.preferences.LocalStorage
import com.draratix.android.sdk.preferences.PreferencesController
import com.draratix.android.sdk.preload.CachedPreloadedVastData
import com.draratix.android.sdk.preload2.CacheController
import com.draratix.android.sdk.preload2.PreloadController
import com.draratix.android.sdk.preload2.VastCacheStateManagerImpl
import com.draratix.android.sdk.presentation.DefaultPresentationController
import com.draratix.android.sdk.presentation.DefaultViewModelFactory
import com.draratix.android.sdk.presentation.ViewModelFactory
import com.draratix.android.sdk.presentation.ViewModelLookup
import com.draratix.android.sdk.utility.ConnectionInfo
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.webview.PreloadViewModelProvider
import com.iab.omid.library.jungroup.a.a as OmSdkActivation
import com.iab.omid.library.jungroup.adsession.Partner
import java.io.Closeable
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONException

/**
 * Builds every controller of the SDK around one [QuackScriptEngine], loads the core script into it
 * and is the delegate of the placements: load, show and availability go through it to the script.
 *
 * @param baseUrl the ad server's base URL this controller was made for
 * @param sdkVersion the SDK's version
 * @param appId the app's id at the ad server
 * @param consentStatus the consent status the controllers start with
 */
class DraraTixController(
    baseUrl: String,
    sdkVersion: String,
    appId: String,
    private var consentStatus: ConsentStatus,
    private val context: Context = DraraTixCore.appContext!!,
    private val userId: String = DraraTixCore.userId
) : Placement.PlacementDelegate, ViewModelLookup, JsCallbacks, CoroutineScope {

    /** How initialization ended; on success, the controller to use from then on. */
    sealed class InitResult {
        /**
         * Success may name a controller other than the one load was called on, when a newer core
         * script took over. In that case DraraTixCore switches to it and closes the old one.
         */
        class Success(val draraTixController: DraraTixController) : InitResult()
        class Failure(val error: String) : InitResult()
    }

    /** Gives a value when asked. */
    fun interface Provider<T> {
        fun get(): T
    }

    /** What a controller made for the same app (after an upgrade or a rollback) takes over. */
    inner class Dependencies(
        private val baseUrl: String,
        private val sdkVersion: String,
        private val appId: String
    ) {
        fun getBaseUrl(): String = baseUrl
        fun getSdkVersion(): String = sdkVersion
        fun getAppId(): String = appId

        /** The live set of tracked placements. */
        fun getPlacements(): Provider<Set<Placement>> = Provider { placementController.getPlacementNames() }

        /** Stops this controller: its coroutines and its script engine. */
        fun getCloseable(): Closeable = Closeable {
            // Cancels this controller's supervisor job, and with it every coroutine launched on
            // this scope, then closes the engine.
            cancel()
            jsEngine.close()
        }
    }

    /**
     * Built from the constructor's arguments, so a controller that takes over can read the same
     * base URL, SDK version and app id.
     */
    val dependencies = Dependencies(baseUrl, sdkVersion, appId)

    /**
     * SupervisorJob keeps one failed coroutine from cancelling the others, and everything launched
     * here runs on the main thread.
     */
    override val coroutineContext = SupervisorJob() + Dispatchers.Main + CoroutineName("DraraTixController")

    /** The placements list version the script last reported. */
    @Volatile
    var placementsVersion: Int = 0

    /** The placements list received at initialization, merged by [loadPlacements]. */
    private var placementsJson: String? = null

    /**
     * The single engine every controller below is given. It is declared before them so it exists
     * when their initializers run.
     */
    val jsEngine: QuackScriptEngine = ScriptEngineFactory.create()

    // Each controller below that the script calls registers itself with the engine, as it is made,
    // under the global name the script knows it by (HYPRNativeNetworkController, ...).
    private val storageHelper = StorageHelper(context)
    /**
     * One holder shared by the controllers that take it; init makes the client error controller
     * its listener.
     */
    private val listenerHolder = ListenerHolderImpl()
    private val networkController = HttpNetworkController(context)
    private val clientErrorController = ClientErrorControllerImpl(networkController, this)
    private val jsNetworkController = JSNetworkController(networkController, jsEngine, this)
    private val initializationController = InitializationController(jsEngine, clientErrorController, context, this)
    /**
     * Keeps the placements through the engine; every placement call in this class goes to it.
     */
    private val placementController = PlacementControllerImpl(jsEngine)
    private val consentController = ConsentController(jsEngine, consentStatus, this)
    private val localStorage = LocalStorage(context, jsEngine)
    private val preferencesController = PreferencesController(context, jsEngine, this, listenerHolder)
    private val eventController = DefaultEventController(jsEngine, clientErrorController, networkController)
    /**
     * Shares the network controller and the listener holder with the others. Its VAST cache state
     * manager is set in init, after construction.
     */
    private val cacheController = CacheController(clientErrorController, context, networkController, this, listenerHolder)
    private val preloadController = PreloadController(jsEngine, cacheController, ImageCacheManager(context, networkController), context, this)
    private val powerSaveModeListener = PowerSaveModeListener(context)
    /**
     * Any coroutine it launches on the scope it is given here ends when getCloseable cancels this
     * controller.
     */
    private val parameterController = ParameterControllerImpl(
        context,
        jsEngine,
        CachedPreloadedVastData(cacheController),
        powerSaveModeListener,
        ConnectionInfo(),
        scope = this
    )
    /**
     * Banners reach this factory through DraraTixCore, so their view models use this controller's
     * engine and main-thread scope.
     */
    val viewModelFactory: ViewModelFactory = DefaultViewModelFactory(jsEngine, this)
    /**
     * Declared after the preload and cache controllers, because it takes both.
     */
    private val applicationModule =
        ApplicationModule(context, viewModelFactory, PreloadViewModelProvider(context, preloadController), cacheController)
    private val presentationController = DefaultPresentationController(
        applicationModule,
        userId,
        clientErrorController,
        context,
        jsEngine,
        this,
        powerSaveModeListener,
        listenerHolder,
        this
    )
    /**
     * Fetches a newer core script during load and the base script on rollback, and it is given the
     * storage helper.
     */
    private val updateController = UpdateController(networkController, storageHelper, clientErrorController)
    /**
     * Null until the script calls initializeOMSDK; omController reads it.
     */
    private var openMeasurementController: DefaultOpenMeasurementController? = null

    /** For the offer viewer (fullscreen.FullScreenPresenter): Open Measurement, once started. */
    internal val omController: com.draratix.android.sdk.openmeasurement.OpenMeasurementController?
        get() = openMeasurementController

    /** For the offer viewer: catalog duration updates go out through the event controller. */
    internal val durationTracker: com.draratix.android.sdk.analytics.EventController
        get() = eventController

    init {
        // Runs after all the field initializers above, so both objects being linked here already
        // exist.
        listenerHolder.listener = clientErrorController
        cacheController.setVastCacheStateManager(VastCacheStateManagerImpl(jsEngine))
    }

    /**
     * Loads a core script (the given one, kept as the upgrade, or with null the base one shipped
     * with the SDK), creates the script-side controllers and runs the script's initialization.
     * A newer core script announced by the server is fetched and loaded by a new controller,
     * which is then the one in [InitResult.Success].
     */
    suspend fun load(coreJs: String?): InitResult {
        // A given script is stored as the upgrade before it is tried, so it is kept even if the
        // engine rejects it below. With null, the base script is read instead.
        val script = if (coreJs != null) {
            storageHelper.storeUpgradedCoreJs(coreJs)
            coreJs
        } else {
            storageHelper.readBaseCoreJs()
        }
        // A rejected script ends load at once, before any storage or controller setup.
        if (!jsEngine.loadSharedCode(script)) {
            return InitResult.Failure("The core script could not be loaded")
        }
        // Stored before the script's initialization is requested, so the values are already in
        // local storage when it runs.
        localStorage.setItem(APP_ID_KEY, dependencies.getAppId())
        localStorage.setItem(USER_ID_KEY, userId)
        localStorage.setItem(SDK_VERSION_KEY, dependencies.getSdkVersion())
        consentController.init()
        cacheController.init()
        parameterController.initialize()
        preloadController.reset()
        // Passes this controller as the callbacks of the script's initialization, which then
        // reports one LoadResult.
        return onLoadResult(initializationController.requestCoreJsWithCallbacks(this))
    }

    /**
     * Resolves a LoadResult. A placements list means success on this controller. A core script URL
     * starts a fetch with a 30-second limit; if a controller on the new script loads, that
     * controller becomes the result. Otherwise the script is asked again, and its answer is
     * resolved the same way. LoadNotStarted and any other result become failures.
     */
    private suspend fun onLoadResult(result: LoadResult): InitResult = when (result) {
        is LoadResult.PlacementLoaded -> {
            // Kept until loadPlacements, which DraraTixCore calls only after it has settled which
            // controller stays active.
            placementsJson = result.placementJSON
            InitResult.Success(this)
        }
        is LoadResult.CoreUrlLoaded -> {
            when (val outcome = updateController.fetchCoreJsWithTimeout(
                result.coreJSURL, this, consentStatus, CORE_JS_TIMEOUT_SECONDS
            )) {
                is CoreJsOutcome.Loaded -> InitResult.Success(outcome.draraTixController)
                // The new script is not to be had: the script hears it and this controller goes on.
                else -> onLoadResult(initializationController.requestCoreJs())
            }
        }
        is LoadResult.LoadNotStarted -> InitResult.Failure("Initialization was not started")
        else -> InitResult.Failure("Initialization failed")
    }

    /**
     * Merges the placements list received at initialization into the tracked placements, with
     * this controller as their delegate.
     */
    fun loadPlacements() {
        // Before a successful load there is no list, and nothing happens. A list the placement
        // controller rejects with JSONException or IllegalArgumentException is logged, not thrown
        // to the caller.
        val json = placementsJson ?: return
        try {
            placementController.loadPlacement(json, this)
        } catch (e: JSONException) {
            Logger.e("Invalid placements list", e)
        } catch (e: IllegalArgumentException) {
            Logger.e("Invalid placements list", e)
        }
    }

    /** The rollback: a controller on the base core script takes over the placements; null when none can. */
    suspend fun rollBack(): DraraTixController? =
        (updateController.fetchCoreJs(this, consentStatus) as? CoreJsOutcome.Loaded)?.draraTixController

    fun getPlacement(placementName: String): Placement = placementController.getPlacement(placementName)

    fun setConsentStatus(consentStatus: ConsentStatus) {
        // Kept so that a later core script fetch, on upgrade or rollback, starts the new
        // controller with the latest status; the script is then told of the change.
        this.consentStatus = consentStatus
        consentController.setConsent(consentStatus)
    }

    override fun loadPlacement(placementName: String) {
        placementController.loadAd(placementName)
    }

    override fun isPlacementAvailable(placementName: String): Boolean =
        placementController.isAdAvailable(placementName)

    override fun showPlacement(placementName: String) {
        // Binding runs in a coroutine on the main thread, so showPlacement returns at once and the
        // presenter is bound later.
        launch {
            presentationController.bindPresenter(placementController.getPlacement(placementName))
        }
    }

    /**
     * A view model identifier is looked up as a placement name.
     */
    override fun lookupViewModel(viewModelIdentifier: String): Placement =
        placementController.getPlacement(viewModelIdentifier)

    /** The script's initializeOMSDK: starts Open Measurement with the script's settings. */
    override fun initializeOMSDK(omSdkUrl: String, omPartnerName: String, omApiVersion: String) {
        // Activates the Open Measurement SDK, which takes sessions only from then on.
        OmSdkActivation.a = true
        val controller = DefaultOpenMeasurementController(
            Partner(omPartnerName, omApiVersion),
            networkController,
            listenerHolder,
            omSdkUrl,
            context,
            this,
            Dispatchers.IO
        )
        // Stored before its initialization is launched, so omController returns it at once, even
        // while initialization is still running.
        openMeasurementController = controller
        launch {
            OmInitializer(controller).initialize()
        }
    }

    /** The script's setSharingEndpoint. */
    override fun setSharingEndpoint(sharingEndpoint: String) {
        eventController.setSharingEndpoint(sharingEndpoint)
    }

    /**
     * The 30-second limit bounds the wait for a newer core script during load. The keys name the
     * values load puts into the script's local storage.
     */
    private companion object {
        const val CORE_JS_TIMEOUT_SECONDS = 30L
        const val APP_ID_KEY = "app_id"
        const val USER_ID_KEY = "user_id"
        const val SDK_VERSION_KEY = "sdk_version"
    }
}
