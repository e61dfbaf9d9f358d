/*
 * Logs each client error as a warning at once, then posts it in a coroutine of the injected scope,
 * named after this class. sendClientError returns before the request runs, and cancelling the
 * injected scope drops reports not yet sent.
 */
package com.draratix.android.sdk.analytics

import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.network.RequestConfig
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.utility.ServiceUrls
import kotlinx.coroutines.CoroutineName
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.plus
import org.json.JSONObject

/**
 * Sends each client error (type, message and severity) as JSON to the ad server's client error
 * endpoint through the [NetworkController].
 */
class ClientErrorControllerImpl(
    private val networkController: NetworkController,
    scope: CoroutineScope
) : ClientErrorController, CoroutineScope by scope + CoroutineName("ClientErrorControllerImpl") {

    override fun sendClientError(errorType: ErrorType, message: String, severity: Int) {
        Logger.w("Client error ${errorType.name} (severity $severity): $message")
        // The JSON body has three keys: type, which is the enum constant's name, message and
        // severity.
        val payload = JSONObject().apply {
            put("type", errorType.name)
            put("message", message)
            put("severity", severity)
        }
        launch {
            // The URL is built on each call from ServiceUrls.baseUrl() followed by /client_errors.
            networkController.fetchWithBody(
                ServiceUrls.baseUrl() + CLIENT_ERRORS_PATH,
                payload.toString(),
                RequestConfig(0, mapOf("Content-Type" to "application/json"), 7)
            )
        }
    }

    private companion object {
        const val CLIENT_ERRORS_PATH = "/client_errors"
    }
}
