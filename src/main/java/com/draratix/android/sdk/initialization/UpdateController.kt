/*
 * Swaps in a freshly loaded DraraTixController when core JS is rolled back or upgraded, and moves
 * the old controller's placements over to it. fetchCoreJs handles rollback by loading without new
 * script text, and only when storage reports that a rollback is possible. fetchCoreJsWithTimeout
 * downloads new script through requestNewJavascript within a time limit, then hands the body to
 * onUpdateJavascript. Both paths build the new controller from the old one's base URL, SDK version
 * and app id plus the given consent status. They return Loaded only after a successful load;
 * otherwise they close the new controller and return Unavailable.
 */
package com.draratix.android.sdk.initialization

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.consent.ConsentStatus
import com.draratix.android.sdk.core.DraraTixController
import com.draratix.android.sdk.core.DraraTixController.InitResult
import com.draratix.android.sdk.core.StorageHelper
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.NetworkResponse
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.placement.Placement
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger
import kotlinx.coroutines.withTimeout

/**
 * Class that controls js/config updates
 */
internal class UpdateController(private val networkController: NetworkController,
                                private val storageHelper: StorageHelper,
                                private val errorCaptureController: ClientErrorController
)
    : CoreJsDownloader {

    override suspend fun fetchCoreJs(oldDraraTixController: DraraTixController,
                                     consentStatus: ConsentStatus): CoreJsOutcome {
        Logger.d("Received SDK Rollback Message.")
        // A rollback goes ahead only when storageHelper allows it; otherwise a client error is
        // reported and control falls through to the final Unavailable return.
        if (storageHelper.canRollback()) {
            val newDraraTixController = DraraTixController(
                oldDraraTixController.dependencies.getBaseUrl(),
                oldDraraTixController.dependencies.getSdkVersion(),
                oldDraraTixController.dependencies.getAppId(),
                consentStatus
            )
            // Null is passed in place of script text, unlike onUpdateJavascript, which passes the
            // downloaded body.
            val initResult = newDraraTixController.load(null)

            return if (initResult is InitResult.Success) {
                // Each old placement gets its delegate set to the new controller and is added to
                // the new controller's set; the cast assumes that set is mutable at runtime.
                oldDraraTixController.dependencies.getPlacements().get().forEach {
                    it.delegate = newDraraTixController
                    (newDraraTixController.dependencies.getPlacements().get() as MutableSet<Placement>).add(it)
                }
                CoreJsOutcome.Loaded(newDraraTixController)
            } else {
                // A failed load closes the new controller's closeable, and the old controller
                // stays untouched.
                newDraraTixController.dependencies.getCloseable().close()
                CoreJsOutcome.Unavailable.instance
            }
        } else {
            errorCaptureController.sendClientError(
                ErrorType.HYPRErrorTypeSDKInternalError,
                "Rollback requested against base SDK",
                3
            )
        }
        return CoreJsOutcome.Unavailable.instance
    }


    override suspend fun fetchCoreJsWithTimeout(url: String,
                                                oldDraraTixController: DraraTixController,
                                                consentStatus: ConsentStatus,
                                                timeout: Long): CoreJsOutcome {
        return try {
            // The timeout is in seconds and becomes milliseconds for both the overall limit and
            // the request, so 5 gives 5000 ms.
            withTimeout(timeout * 1000) {
                val jsResponse = requestNewJavascript(url, timeout * 1000)
                if (jsResponse is JsUpgradeResult.Upgraded) {
                    val newController = onUpdateJavascript(jsResponse.newCoreJS, oldDraraTixController, consentStatus)
                    // Any outcome other than Loaded is returned as Unavailable.
                    return@withTimeout if (newController is CoreJsOutcome.Loaded) {
                        newController
                    } else CoreJsOutcome.Unavailable.instance
                }
                CoreJsOutcome.Unavailable.instance
            }
        } catch (ex: Exception) {
            // Any exception, including the timeout cancellation thrown by withTimeout, yields
            // Failed rather than Unavailable.
            CoreJsOutcome.Failed.instance
        }
    }

    /**
     * function that handles JS update request
     */
    suspend fun onUpdateJavascript(newCoreJs: String,
                                   oldDraraTixController: DraraTixController,
                                   consentStatus: ConsentStatus): CoreJsOutcome {
        val newDraraTixController = DraraTixController(
            oldDraraTixController.dependencies.getBaseUrl(),
            oldDraraTixController.dependencies.getSdkVersion(),
            oldDraraTixController.dependencies.getAppId(),
            consentStatus
        )

        // The result is an InitResult; only Success leads to moving the placements.
        val coreJs = newDraraTixController.load(newCoreJs)

        return if (coreJs is InitResult.Success) {
            oldDraraTixController.dependencies.getPlacements().get().forEach {
                it.delegate = newDraraTixController
                (newDraraTixController.dependencies.getPlacements().get() as MutableSet<Placement>).add(it)
            }

            CoreJsOutcome.Loaded(newDraraTixController)
        } else {
            newDraraTixController.dependencies.getCloseable().close()
            CoreJsOutcome.Unavailable.instance
        }
    }

    /**
     * subroutine for requesting new js from backend
     */
    suspend fun requestNewJavascript(url: String, timeout: Long): JsUpgradeResult {
        // The millisecond timeout is narrowed to Int for RequestConfig.
        val jsResult = networkController.fetch(url, RequestConfig(timeout.toInt()))

        // Only a Success response with a 2xx status counts as an upgrade, so a 304 or any error
        // response gives UpgradeFailed.
        return if ((jsResult is NetworkResponse.Success) && (jsResult.statusCode in 200..299)) {
            JsUpgradeResult.Upgraded(jsResult.body)
        } else {
            JsUpgradeResult.UpgradeFailed()
        }
    }
}
