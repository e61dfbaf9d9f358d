/*
 * Builds a JSON sharing-tracking payload and posts it to a configurable endpoint through the
 * network controller. It also forwards duration updates to a JS-side controller by evaluating a
 * script call. The endpoint starts as the service base URL plus "/sharings". It is replaced only
 * by a URL that passes URLUtil validation; a rejected URL is reported as a client error and the
 * current endpoint stays in place.
 */
package com.draratix.android.sdk.analytics

import android.webkit.URLUtil
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.ServiceUrls
import org.json.JSONObject

/**
 * Sends sharing tracking to the sharing endpoint and duration updates through the JS engine.
 */
internal class DefaultEventController(
    private val jsEngine: ScriptEngine,
    private val clientErrorController: ClientErrorController,
    private val networkController: NetworkController
) : EventController {
    private var endpoint: String = ServiceUrls.baseUrl() + "/sharings"

    /**
     * Any exception from building or sending the request is logged and swallowed, so callers never
     * see a failure.
     */
    override suspend fun sendSharingTracking(viewingId: String?) {
        try {
            val payload = JSONObject().apply {
                // When viewingId is null, the viewing_id key is left out of the payload entirely.
                viewingId?.let { put("viewing_id", it) }
                put("bypass_redirect", "0")
                put("sharing_category", "cta")
            }
            networkController.fetchWithBody(
                endpoint,
                payload.toString(),
                RequestConfig(0, mapOf("Content-Type" to "application/json"), 7)
            )
        } catch (exception: Exception) {
            Logger.e("Error sending sharing tracking: ${exception.message}")
        }
    }

    override fun setSharingEndpoint(sharingEndpoint: String) {
        if (URLUtil.isValidUrl(sharingEndpoint)) {
            endpoint = sharingEndpoint
        } else {
            val clientErrorMessage = "Invalid Endpoint: $sharingEndpoint"
            clientErrorController.sendClientError(ErrorType.HYPRErrorInvalidEndpoint, clientErrorMessage, 4)
        }
    }

    override fun sendDurationUpdateTracking(token: String, viewingId: String, duration: String) {
        // Each argument goes through JSONObject.quote, so quotes or backslashes in the values
        // can't break the generated script. The script receives duration second and viewingId
        // third, which differs from this method's parameter order.
        jsEngine.evaluate(
            "HYPREventController.sendDurationUpdateTracking(" +
                "${JSONObject.quote(token)}, ${JSONObject.quote(duration)}, ${JSONObject.quote(viewingId)})"
        )
    }
}
