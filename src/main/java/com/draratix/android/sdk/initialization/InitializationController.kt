/*
 * Loads the SDK core JavaScript and turns the engine's callback-style initialization into one
 * suspending LoadResult. requestCoreJsWithCallbacks or requestCoreJs stores a Continuation and
 * then evaluates a script. The JS side later calls back into this object, which it sees as a
 * global. Result callbacks all pass through notifyInitializationResult, which resumes the stored
 * continuation once and detaches the engine listener. Configuration callbacks launch their work in
 * this class's scope, named "InitializationController", and several of them need
 * initializationDelegator to have been set by requestCoreJsWithCallbacks first.
 */
package com.draratix.android.sdk.initialization

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.core.DraraTixCore
import com.draratix.android.sdk.core.js.JsEngineCallback
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.ServiceUrls
import java.net.URL
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus

/**
 * Implementation of the core loader that uses [ScriptEngine] and URLS from [ServiceUrls]
 * to load the core JavaScript files.
 *
 * @param jsEngine for loading sdk javascript
 * @param errorCaptureController to report initialization errors
 * @param context Application or root activity context.
 * @param scope coroutine scope for dispatching [Job]s
 *
 * @suppress
 */
internal class InitializationController(
    val jsEngine: ScriptEngine,
    val errorCaptureController: ClientErrorController,
    val context: Context,
    scope: CoroutineScope
) : JsEngineCallback, CoreJsLoader, CoroutineScope by scope + CoroutineName("InitializationController") {

    /**
     * Assigned only in requestCoreJsWithCallbacks, so initializeOMSDK or setSharingEndpoint
     * coroutines running earlier throw UninitializedPropertyAccessException.
     */
    lateinit var initializationDelegator: JsCallbacks

    /**
     * Non-null only while a load is waiting for its result; null means nothing is pending or the
     * result was already delivered.
     */
    var continuation: Continuation<LoadResult>? = null

    init {
        // Registered at construction, so the JS side can call this object's public methods before
        // any load request runs.
        jsEngine.setGlobal("HYPRInitListener", this)
    }

    override suspend fun requestCoreJsWithCallbacks(
        listener: JsCallbacks
    ): LoadResult = suspendCoroutine { waiter ->
        initializationDelegator = listener
        // Stored before any script is evaluated, so a result delivered during evaluate still finds
        // the waiter.
        continuation = waiter
        val serviceRoot = ServiceUrls.baseUrl()
        // With an explicit port such as 8443 the result is "host:8443". Without one, getPort
        // returns -1, even for the scheme's default port, so only the host is kept.
        val url = URL(serviceRoot)
        // Keep the port when the URL names one explicitly
        val validUrl = if (url.port != -1) "${url.host}:${url.port}" else url.host
        // Added before evaluation so the engine's onInitializationError reaches this instance;
        // notifyInitializationResult removes it again.
        jsEngine.addListener(this)
        jsEngine.insertGlobal(
            "HYPRInitializationController",
            "new InitializationController(\"$validUrl\")"
        )

        jsEngine.evaluate(
            // language=JavaScript
            "HYPRInitializationController.initialize();"
        )
    }

    /**
     * Reports an internal error, then tells the JS controller the upgrade failed and suspends
     * until the JS side sends its next result. The script refers to the global created in
     * requestCoreJsWithCallbacks.
     */
    override suspend fun requestCoreJs(): LoadResult = suspendCoroutine { waiter ->
        Logger.e("Could not go to the new version")
        continuation = waiter
        errorCaptureController.sendClientError(
            ErrorType.HYPRErrorTypeSDKInternalError,
            "Could not go to the new version",
            4
        )
        jsEngine.evaluate(
            // language=JavaScript
            "HYPRInitializationController.javascriptUpgradeFailed('Could not go to the new version');"
        )
    }

    /**
     * Delivers at most one result per pending load; a later result finds continuation null and is
     * reported as an error naming its LoadResult subclass instead.
     */
    fun notifyInitializationResult(result: LoadResult) {
        val waiter = continuation
        if (waiter == null) {
            errorCaptureController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Initialization received complete already. " +
                    "Ignoring ${result::class.java.simpleName}",
                4
            )
        } else {
            // Cleared before resuming because a Continuation resumed twice throws
            // IllegalStateException.
            continuation = null
            waiter.resume(result)
            jsEngine.removeListener(this)
        }
    }

    override fun onInitializationError(error: String) {
        notifyInitializationResult(LoadResult.LoadFailed(error))
    }

    fun onUpdateJavascript(url: String, checksum: Int, bytecodeVersion: Int) {
        // The checksum is only logged; the url and bytecodeVersion make up the result.
        Logger.d("updateJavascript to version $checksum")
        notifyInitializationResult(
            LoadResult.CoreUrlLoaded(url, bytecodeVersion)
        )
    }

    /** The ad server names an older core script than the one running: the SDK rolls back to its base one. */
    fun onRollbackJavascript() {
        DraraTixCore.rollBack()
    }

    /**
     * Passes the OM SDK settings on to the initialization delegator.
     */
    fun initializeOMSDK(
        omSdkUrl: String,
        omPartnerName: String,
        omApiVersion: String
    ) {
        // Launched in this scope so the JS caller returns without waiting for the delegator.
        launch {
            initializationDelegator.initializeOMSDK(omSdkUrl, omPartnerName, omApiVersion)
        }
    }

    fun onPlacementsReceived(placementsJsonString: String, version: Int) {
        // The version is stored only when a controller exists, but the placements result is
        // delivered either way.
        DraraTixCore.draraTixController?.placementsVersion = version
        notifyInitializationResult(LoadResult.PlacementLoaded(placementsJsonString))
    }

    fun setEnableAllLogs(enabled: Boolean) {
        launch {
            Logger.setAllLogsEnabled(context, enabled)
        }
    }

    fun handleInitializationError(error: String) {
        // A message containing "406" anywhere, such as "HTTP 406", yields LoadNotStarted; any
        // other, such as "HTTP 500", becomes LoadFailed carrying the text.
        if (error.contains("406")) {
            notifyInitializationResult(LoadResult.LoadNotStarted.instance)
        } else {
            notifyInitializationResult(LoadResult.LoadFailed(error))
        }
    }

    fun setSharingEndpoint(sharingEndpoint: String) {
        // Runs in this scope and needs initializationDelegator to be set already.
        launch {
            initializationDelegator.setSharingEndpoint(sharingEndpoint)
        }
    }
}
