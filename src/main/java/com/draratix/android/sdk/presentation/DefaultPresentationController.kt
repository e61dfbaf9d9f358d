/*
 * Connects a JavaScript presentation script to the Android ad screens and to the app's placement
 * listeners. At construction the controller registers itself as a script global, and the script
 * then calls its public methods with placement names or JSON strings. Those methods build view
 * models, store them in the shared ViewModelHolder slots and then start the offer,
 * required-information or no-offers activity. User actions come back through the suspend
 * overrides, which evaluate HYPRPresentationController calls in the script. Most entry points run
 * inside coroutines on the SDK scope; showOffer does its parsing and activity start directly on
 * the calling thread.
 */
package com.draratix.android.sdk.presentation

import android.content.Context
import android.content.Intent
import com.draratix.android.sdk.activity.DraraTixNoOffersActivity
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity
import com.draratix.android.sdk.activity.DraraTixRequiredInformationActivity
import com.draratix.android.sdk.activity.ViewModelHolder
import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.core.AdErrorType
import com.draratix.android.sdk.core.ApplicationModule
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.footer.Footer
import com.draratix.android.sdk.fullscreen.PresentationEventBridge
import com.draratix.android.sdk.header.WebTrafficHeader
import com.draratix.android.sdk.listener.ListenerHolder
import com.draratix.android.sdk.model.ad.AdContent
import com.draratix.android.sdk.model.ad.AdImpl
import com.draratix.android.sdk.model.ad.AdWithTrafficHeader
import com.draratix.android.sdk.model.ad.ExitDialogData
import com.draratix.android.sdk.model.ad.InputInfo
import com.draratix.android.sdk.model.ad.Orientation
import com.draratix.android.sdk.model.ad.PreloadAd
import com.draratix.android.sdk.model.ad.UiComponents
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.placement.RewardedAdListener
import com.draratix.android.sdk.powersavemode.PowerSaveModeListener
import com.draratix.android.sdk.utility.AssetKeyUtils
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.Result
import com.draratix.android.sdk.utility.ServiceUrls
import com.safedk.android.analytics.brandsafety.BrandSafetyUtils
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * DefaultPresentationController
 *
 * Handles the presentation callbacks coming from the JS engine and launches the
 * offer viewer, required information and no-offers activities.
 */
internal class DefaultPresentationController(
    private val applicationModule: ApplicationModule,
    userId: String,
    private val clientErrorController: ClientErrorController,
    private val context: Context,
    private val jsEngine: ScriptEngine,
    private val presentationDelegator: ViewModelLookup,
    powerSaveModeListener: PowerSaveModeListener,
    private val assert: ListenerHolder,
    sdkScope: CoroutineScope
) : ViewModelListener, ViewModelPresenterBinder, CoroutineScope {
    /**
     * Child of the SDK scope with a debugging name, so every launch in this class uses the SDK
     * scope's job and dispatcher and is cancelled along with it.
     */
    private val scope: CoroutineScope = sdkScope + CoroutineName("DefaultPresentationController")

    /**
     * Delegating to scope lets the bare launch calls below run in that named SDK context rather
     * than needing an explicit scope.
     */
    override val coroutineContext: CoroutineContext
        get() = scope.coroutineContext

    init {
        // Puts this object into the script engine under a global name so script code can reach the
        // controller; this happens before any other method can be used.
        jsEngine.setGlobal("HYPRPresentationListener", this)
    }

    /**
     * Clears all three ViewModelHolder slots first, so a finished screen does not stay reachable,
     * and only then tells the script whether the ad was visible.
     */
    override suspend fun onAdDismissed(visible: Boolean) {
        ViewModelHolder.offerViewModel = null
        ViewModelHolder.requiredInfoViewModel = null
        ViewModelHolder.noOffersViewModel = null

        jsEngine.evaluate("HYPRPresentationController.adDismissed($visible);")
    }

    /**
     * Reports a completed ad to the placement's listener with true as the second onAdClosed
     * argument; adCanceled passes false for the same callback.
     */
    fun adFinished(placementName: String) {
        launch {
            // The lookup must give a Placement for this name, or the cast throws inside the
            // coroutine and the listener is not called.
            val vm = presentationDelegator.lookupViewModel(placementName) as Placement
            vm.listener?.onAdClosed(vm, true)
        }
    }

    /**
     * Unlike adFinished, this also clears the holder slots, but only after the listener has been
     * told.
     */
    fun adCanceled(placementName: String) {
        launch {
            val vm = presentationDelegator.lookupViewModel(placementName) as Placement
            vm.listener?.onAdClosed(vm, false)
            ViewModelHolder.offerViewModel = null
            ViewModelHolder.requiredInfoViewModel = null
            ViewModelHolder.noOffersViewModel = null
        }
    }

    /**
     * Only listeners that implement RewardedAdListener receive the reward; any other listener type
     * makes the safe cast return null, so nothing is called.
     */
    fun adRewarded(placementName: String, rewardText: String, rewardValue: Int) {
        launch {
            val vm = presentationDelegator.lookupViewModel(placementName) as Placement
            (vm.listener as? RewardedAdListener)?.onAdRewarded(
                vm,
                rewardText,
                rewardValue
            )
        }
    }

    /**
     * Parses the offer JSON into AdContent and either shows the offer viewer or, if parsing fails,
     * starts StartAdActivityCoroutine for this controller; viewModelId is passed on to the
     * JsViewModel so later events address the script's own view model.
     */
    fun showOffer(viewModelId: String, viewType: String, offerJson: String) {
        val errorMessage: String
        // Missing "id" or "type" makes getString throw JSONException, which ends up in the Failure
        // branch below; the optional fields fall back to defaults instead.
        val result: Result<AdContent> = try {
            val offerInfoJson = JSONObject(offerJson)
            val offerId = offerInfoJson.getString("id")
            val offerTitle = JsonUtils.optStringOrNull("title", offerInfoJson)
            val offerDescription = JsonUtils.optStringOrNull("description", offerInfoJson)
            val offerType = offerInfoJson.getString("type")

            // The fallback argument is the player config base URL followed by PLAYER_CONTEXT_PATH,
            // for example base + "/embedded_offers/player".
            val catalogFrameUrl = AssetKeyUtils.getAssetKey(
                offerInfoJson,
                "catalog_frame_url",
                "${ServiceUrls.HYPRPlayerConfig.baseUrl()}/$PLAYER_CONTEXT_PATH",
                clientErrorController
            )
            val rewardToken = JsonUtils.optStringOrNull("reward_token", offerInfoJson)
            val showCloseButton = offerInfoJson.optBoolean("show_close_button")
            // Uses 8 seconds when the key is absent; the mraid branch below reuses this value as
            // its own default.
            val offerInit =
                offerInfoJson.optInt("offer_initiation_timeout_in_seconds", OFFER_TIMEOUT_SECONDS)
            // Matching is exact and case-sensitive: "portrait" gives PORTRAIT, but "Portrait", an
            // empty string or a missing key all give ANY.
            val allowedOrientation = when (offerInfoJson.optString("allowed_orientation", "")) {
                "portrait" -> Orientation.PORTRAIT
                "landscape" -> Orientation.LANDSCAPE
                else -> Orientation.ANY
            }
            val webViewTimeout =
                offerInfoJson.optInt("webview_timeout", DEFAULT_WEBVIEW_TIMEOUT)
            val cancellationDialog = JsonUtils.optStringOrNull("cancellation_dialog", offerInfoJson)
            val exitDialogResult: Result<ExitDialogData> =
                if (cancellationDialog.isNullOrEmpty()) {
                    Result.Failure("String is null or empty", 0, null)
                } else {
                    try {
                        val parsedJson = JSONObject(cancellationDialog)
                        val message = parsedJson.getString("message")
                        val exitButtonText = parsedJson.getString("exit")
                        val continueButtonText = parsedJson.getString("continue")
                        Result.Success(
                            ExitDialogData(
                                message,
                                exitButtonText,
                                continueButtonText
                            )
                        )
                    } catch (e: JSONException) {
                        Result.Failure("Exception parsing cancellation dialog", 0, e)
                    }
                }
            val userAgent = JsonUtils.optStringOrNull("user_agent", offerInfoJson)
            // The shared base ad; the type switch below either wraps it with extra data or returns
            // it unchanged.
            val adImpl = AdImpl(
                offerId,
                offerType,
                catalogFrameUrl,
                allowedOrientation,
                userAgent
            )
            // "web_traffic" becomes AdWithTrafficHeader, "mraid" becomes PreloadAd, and any other
            // type string is shown as the plain AdImpl.
            when (offerType) {
                "web_traffic" -> {
                    val skipProscenium = offerInfoJson.optBoolean("skip_proscenium")
                    val skipThankYouScreen = offerInfoJson.optBoolean("skip_thank_you_screen")
                    val header = WebTrafficHeader.parse(offerInfoJson.optJSONObject("web_traffic_header"))
                    val footer = Footer.parse(offerInfoJson.optJSONObject("footer"))
                    // An enabled footer carries the parsed header's value along; a disabled footer
                    // keeps whatever header Footer.parse gave it.
                    if (footer.enabled) {
                        footer.header = header.value
                    }
                    Result.Success<AdContent>(
                        AdWithTrafficHeader(
                            adImpl,
                            header,
                            footer
                        )
                    )
                }
                "mraid" -> {
                    // Here the default passed in is "about:blank" rather than the player URL.
                    val preloadPlayerUrl = AssetKeyUtils.getAssetKey(
                        offerInfoJson, "preload_player_url", "about:blank", clientErrorController
                    )
                    // With neither this key nor offer_initiation_timeout_in_seconds present, the
                    // timeout traces back to OFFER_TIMEOUT_SECONDS, giving 8.
                    val preloadTimeoutSeconds = offerInfoJson.optInt("preloaded_mraid_page_ready_timeout", offerInit)
                    Result.Success<AdContent>(
                        PreloadAd(
                            adImpl,
                            preloadPlayerUrl,
                            preloadTimeoutSeconds
                        )
                    )
                }
                else -> Result.Success<AdContent>(adImpl)
            }
        } catch (e: RuntimeException) {
            // Both catch blocks do the same three things: log, send a JSON parsing client error
            // using the exception message (or this text if the message is null), and return a
            // Failure with code 0.
            errorMessage = "Runtime exception thrown while parsing ad"
            Logger.w("Exception was thrown parsing Ad: ", e)
            clientErrorController.sendClientError(
                ErrorType
                    .HYPRErrorTypeJSONParsingFailure
                , e.message ?: errorMessage, 2
            )
            Result.Failure(errorMessage, 0, e)
        } catch (e: JSONException) {
            errorMessage = "JSON Exception thrown while parsing ad"
            Logger.w("Exception was thrown parsing Ad: ", e)
            clientErrorController.sendClientError(
                ErrorType
                    .HYPRErrorTypeJSONParsingFailure
                , e.message ?: errorMessage, 2
            )
            Result.Failure(errorMessage, 0, e)
        }

        when (result) {
            is Result.Success -> {
                // FLAG_ACTIVITY_NEW_TASK is required because context need not be an Activity, and
                // starting an activity from a non-Activity context without this flag throws.
                val offerIntent = Intent(context, DraraTixOfferViewerActivity::class.java).apply {
                    flags = Intent.FLAG_ACTIVITY_NEW_TASK
                }
                val jsViewModel = JsViewModel(
                    jsEngine,
                    viewModelId,
                    null
                )
                val adEventBridge = PresentationEventBridge(jsViewModel)
                // The view model is stored in its holder slot before the activity starts, so the
                // slot is filled by the time the intent goes out.
                ViewModelHolder.offerViewModel = applicationModule.createOfferViewModel(
                    applicationModule,
                    result.value,
                    this,
                    jsViewModel,
                    adEventBridge
                )
                safedkContextStartActivity(context, offerIntent)
            }
            is Result.Failure -> {
                // Runs in a coroutine because this branch is reached from the non-suspending
                // showOffer.
                launch { StartAdActivityCoroutine(this@DefaultPresentationController).run() }
            }
        }
    }

    override suspend fun bindPresenter(placement: Placement) {
        // JSONObject.quote turns the name into a quoted and escaped JS string literal, so quotes
        // in a placement name stay inside the argument.
        jsEngine.evaluate("HYPRPresentationController.showFullscreenAd(${JSONObject.quote(placement.name)});")
    }

    override suspend fun onRequiredInfoCancelled() {
        jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCancelled();")
    }

    override suspend fun onRequiredInfoCompleted(params: String) {
        // params goes into the script unquoted, so callers must pass text that is already a valid
        // JS expression, such as a JSON object.
        jsEngine.evaluate("HYPRPresentationController.requiredInfoPresentationCompletedWithParams($params);")
    }

    override suspend fun onOfferCompleted() {
        jsEngine.evaluate("HYPRPresentationController.adRewarded();")
    }

    /**
     * The no-offers screen is created without any parsing checks here; uiComponentsString goes
     * straight to UiComponentsParser.
     */
    fun showNoAd(uiComponentsString: String) {
        launch {
            val noOffersIntent = Intent(context, DraraTixNoOffersActivity::class.java).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            val uiComponents = UiComponents.UiComponentsParser.parse(uiComponentsString)
            ViewModelHolder.noOffersViewModel = applicationModule.createNoOffersViewModel(
                this@DefaultPresentationController,
                uiComponents)
            safedkContextStartActivity(context, noOffersIntent)
        }
    }

    /**
     * Validates every required-info entry before the screen is created, so the activity is only
     * started with a fully parsed list.
     */
    fun showRequiredInfo(requiredInfoString: String, uiComponentsString: String) {
        launch {
            val requiredInfoIntent = Intent(
                context,
                DraraTixRequiredInformationActivity::class.java
            ).apply {
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // Result codes: an empty string gives code 0, malformed array JSON gives code 1, and a
            // failing entry keeps that entry's own message, code and throwable. "[]" is not empty,
            // so it yields Success with an empty list.
            val result: Result<List<InputInfo>> =
                if (requiredInfoString.isEmpty()) {
                    Result.Failure("No required info to parse.", 0, null)
                } else {
                    try {
                        val infoArray = JSONArray(requiredInfoString)
                        val requiredInfoList = mutableListOf<InputInfo>()
                        // The first entry that fails to parse fails the whole list
                        var failure: Result<List<InputInfo>>? = null
                        for (index in 0 until infoArray.length()) {
                            // Each element is turned back into JSON text because parseInputInfo
                            // takes a string; for three entries where the second fails, the first
                            // is discarded and the loop stops before the third.
                            val infoJson = infoArray.get(index).toString()
                            val formResult = InputInfo.parseInputInfo(infoJson)
                            if (formResult is Result.Success) {
                                requiredInfoList.add(formResult.value)
                            } else if (formResult is Result.Failure) {
                                failure = Result.Failure(formResult.message, formResult.code, formResult.throwable)
                                break
                            }
                        }
                        failure ?: Result.Success(requiredInfoList)
                    } catch (e: JSONException) {
                        Result.Failure("Exception parsing required information.", 1, e)
                    }
                }

            when (result) {
                is Result.Success -> {
                    // Lifecycle and web view container come from the application module; the UI
                    // components string is parsed only once the required info is valid.
                    ViewModelHolder.requiredInfoViewModel = applicationModule.createRequiredInfoViewModel(
                        this@DefaultPresentationController,
                        applicationModule.getLifecycle(),
                        applicationModule.getWebViewContainer(),
                        UiComponents.UiComponentsParser.parse(uiComponentsString),
                        result.value)
                    safedkContextStartActivity(context, requiredInfoIntent)
                }
                is Result.Failure -> {
                    Logger.e("Cancelling ad because Required Information is Invalid. ${result.message}")
                    // Invalid required info starts no activity; onRequiredInfoCancelled reports the
                    // required-info presentation as cancelled to the script instead.
                    onRequiredInfoCancelled()
                }
            }
        }
    }

    /**
     * The listener hears DISPLAY_ERROR before the client error is sent; both use the same prefixed
     * message for logging and reporting.
     */
    fun adDisplayError(placementName: String, errorMsg: String) {
        launch {
            val errorString = "adDisplayError with error: $errorMsg"
            Logger.d(errorString)
            val vm = presentationDelegator.lookupViewModel(placementName) as Placement
            vm.listener?.onAdDisplayError(vm, AdErrorType.DISPLAY_ERROR)
            clientErrorController.sendClientError(ErrorType.HYPRErrorAdDisplay, errorString, 2)
        }
    }

    /**
     * Same lookup and cast as the other placement callbacks, forwarding only the start event.
     */
    fun adStarted(placementName: String) {
        launch {
            val vm = presentationDelegator.lookupViewModel(placementName) as Placement
            vm.listener?.onAdStarted(vm)
        }
    }

    companion object {
        /**
         * Seconds used when the offer JSON has no offer_initiation_timeout_in_seconds.
         */
        private const val OFFER_TIMEOUT_SECONDS = 8
        private const val DEFAULT_WEBVIEW_TIMEOUT = 1200
        /**
         * Appended after a slash to the player config base URL to build the default catalog frame
         * URL.
         */
        private const val PLAYER_CONTEXT_PATH = "embedded_offers/player"

        /**
         * Reports the intent to SafeDK brand-safety tracking, then starts the activity.
         */
        @JvmStatic
        fun safedkContextStartActivity(context: Context, intent: Intent?) {
            // This log line is written on every call, including a call with a null intent.
            com.safedk.android.utils.Logger.d("SafeDK-Special|SafeDK: Call> Landroid/content/Context;->startActivity(Landroid/content/Intent;)V")
            // A null intent returns without reporting anything or starting an activity.
            if (intent == null) {
                return
            }
            // The intent is passed to BrandSafetyUtils.detectAdClick under the "com.draratix" tag
            // before it is handed to startActivity.
            BrandSafetyUtils.detectAdClick(intent, "com.draratix")
            context.startActivity(intent)
        }
    }
}
