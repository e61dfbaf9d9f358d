package com.draratix.android.sdk.network

import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.io.StreamUtils
import com.draratix.android.sdk.utility.Logger
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import com.draratix.android.sdk.network.RequestJsonKt.parseRequestConfig
import com.draratix.android.sdk.network.RequestJsonKt.putHeaders
import java.util.Collections
import org.json.JSONException
import org.json.JSONObject

/**
 * Primary class for bridging JS network calls to the native layer. Uses a global for making
 * requests and a dynamic function for receiving the results of a network request.
 *
 * @constructor
 * @param networkController NetworkController: performs the native network requests
 * @param jsEngine ScriptEngine: javascript to evaluate in
 * @param coroutineScope CoroutineScope: scope the requests are launched in
 * @param ioDispatcher CoroutineDispatcher: dispatcher the requests run on
 */
class JSNetworkController(
    private val networkController: NetworkController,
    private val jsEngine: ScriptEngine,
    private val coroutineScope: CoroutineScope,
    private val ioDispatcher: CoroutineDispatcher = Dispatchers.IO
) : NetworkTask {
    /**
     * Keyed by request id. A null value means the request finished or was cancelled. Sending again
     * with the same id replaces the stored job, so cancelRequest then reaches only the newer one.
     * Synchronized, since requests finish on IO threads while the script sends and cancels others.
     */
    private val requests: MutableMap<String, Job?> = Collections.synchronizedMap(mutableMapOf())

    init {
        // Exposes this object to script under that global name, so JS can call sendRequest and
        // cancelRequest.
        jsEngine.setGlobal("HYPRNativeNetworkController", this)
    }

    /**
     * For an unknown or finished id this only stores null.
     */
    override fun cancelRequest(id: String) {
        requests[id]?.cancel()
        requests[id] = null
    }

    override fun sendRequest(
        id: String,
        url: String,
        body: String?,
        method: String,
        connectionConfiguration: String,
        callback: String
    ) {
        requests[id] = coroutineScope.launch(ioDispatcher) {
            try {
                Logger.d("Network request $id to $url with method $method")

                val networkResponse = networkController.postRequest<String>(
                    url,
                    body,
                    method,
                    parseRequestConfig(connectionConfiguration)
                ) { it, _ ->
                    // use closes the stream after reading, even if readText throws.
                    it.use { inputStream ->
                        StreamUtils.readText(inputStream)
                    }
                }

                when (networkResponse) {
                    is NetworkResponse.Success -> {
                        Logger.d("Network response returned with ${networkResponse.body}")

                        val res = JSONObject().apply {
                            putHeaders(this, networkResponse.headers)
                            put("code", networkResponse.statusCode)
                            put("body", networkResponse.body)
                        }

                        // The callback name is inserted as code and id as a single-quoted string,
                        // e.g. cb('7', {"code":200,"body":"ok"});
                        jsEngine.evaluate("$callback('$id', $res);")
                    }
                    is NetworkResponse.Failure -> {
                        val res = JSONObject().apply {
                            put("code", networkResponse.statusCode)
                            put("error", networkResponse.errorMessage)
                        }
                        jsEngine.evaluate("$callback('$id', $res);")
                    }
                }
            } catch (e: JSONException) {
                Logger.e("Error making request to url: " + e.message)
                val res = JSONObject().apply {
                    put("code", -1)
                    put("error", "Exception making network request")
                }
                jsEngine.evaluate("$callback('$id', $res);")
            }

            // Skipped when an exception other than JSONException escapes. A newer request sent
            // with the same id keeps its entry.
            requests.replace(id, coroutineContext[Job], null)
        }
    }
}
