/*
 * Connects bridge calls to an ad cache, an image cache and a map of preloaded WebViewContainers.
 * Callbacks are delegated to PreloadControllerCallbacks, and coroutine launching is delegated to
 * the supplied scope. Most operations only launch a coroutine and return before their work is
 * done; isBusy is the one that waits for its answer. The map is shared state: discard fills an
 * entry later, and getView hands that entry out and clears it through flush.
 */
package com.draratix.android.sdk.preload2

import android.content.Context
import com.draratix.android.sdk.core.js.ScriptEngine
import com.draratix.android.sdk.utility.DisplayUtils
import com.draratix.android.sdk.utility.ImageCacheManager
import com.draratix.android.sdk.utility.JsonUtils
import com.draratix.android.sdk.utility.Logger
import com.draratix.android.sdk.webview.WebViewContainer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.json.JSONObject

internal class PreloadController(
    jsEngine: ScriptEngine,
    private val cacheController: AdCache,
    private val imageCacheManager: ImageCacheManager,
    private val applicationContext: Context,
    private val preloadedWebViewMap: MutableMap<String, WebViewContainer>,
    coroutineScope: CoroutineScope,
    private val preloadControllerSharedInterface: PreloadControllerCallbacks
) : PreloadBridge, PreloadControllerCallbacks by preloadControllerSharedInterface, CoroutineScope by coroutineScope {

    /**
     * Starts with an empty view map and builds the callbacks from a PreloadControllerBridge
     * wrapping jsEngine.
     */
    constructor(
        jsEngine: ScriptEngine,
        cacheController: AdCache,
        imageCacheManager: ImageCacheManager,
        applicationContext: Context,
        coroutineScope: CoroutineScope,
    ) : this(
        jsEngine,
        cacheController,
        imageCacheManager,
        applicationContext,
        mutableMapOf(),
        coroutineScope,
        PreloadControllerBridge(jsEngine)
    )

    /**
     * Runs once per instance and passes this controller to sendCacheListener.
     */
    init {
        sendCacheListener(this)
    }

    override fun reset() {
        // Screen width and height in pixels are converted to dp and passed to onControllerCreated
        // as Ints. If the dp value has a fraction, toInt truncates it toward zero, so 411.4
        // becomes 411.
        val innerWidthDp = applicationContext.resources.displayMetrics.let { metrics ->
            return@let DisplayUtils.pixelsToDp(metrics.widthPixels, applicationContext)
        }

        val innerHeightDp = applicationContext.resources.displayMetrics.let { metrics ->
            return@let DisplayUtils.pixelsToDp(metrics.heightPixels, applicationContext)
        }

        onControllerCreated(
            innerWidthDp.toInt(),
            innerHeightDp.toInt()
        )
    }

    /**
     * Removing an identifier that is absent leaves the map unchanged, but onPreloadRemoved is
     * still called for it.
     */
    override fun flush(viewModelIdentifier: String) {
        Logger.d("removeInstance for $viewModelIdentifier")
        preloadedWebViewMap.remove(viewModelIdentifier)
        onPreloadRemoved(viewModelIdentifier)
    }

    override fun updateSize(
        portraitUrl: String,
        width: Int,
        height: Int,
        isVisible: Boolean?
    ) {
        // Only portraitUrl is used here. Caching runs in the scope, and the call returns before it
        // finishes.
        launch {
            imageCacheManager.cacheImage(portraitUrl)
        }
    }

    override fun updateAdLayout(
        url: String,
        width: Int,
        height: Int,
        scrollTop: Float?,
        isVisible: Boolean?,
        maxWidth: Int?,
        maxHeight: Int?
    ) {
        launch {
            imageCacheManager.cacheImage(url)
        }
    }

    override fun setAdState(adState: String, adId: String) {
        Logger.d("commitVastOffer offerState=$adState adId=$adId")

        launch {
            val ad = cacheController.getAdConfig(adId)
            // getString and getInt throw JSONException when "identifier" or either failure count
            // is missing. The coroutine then stops before updateAd runs.
            val state = JSONObject(adState)

            ad.identifier = state.getString("identifier")
            ad.url = JsonUtils.getStringOrNull("url", state)
            ad.lastParseDate = JsonUtils.getStringOrNull("last_parse_date", state)
            ad.tagParseFailures = state.getInt("tag_parse_failures")
            ad.tagDownloadFailures = state.getInt("tag_download_failures")
            ad.vastJSONString = JsonUtils.getStringOrNull("vastJSONString", state)
            ad.mediaAssetURL = JsonUtils.getStringOrNull("mediaAssetURL", state)

            // This asset cache entry keeps its assetUrl when the state has no mediaAssetURL. Its
            // failure count, however, resets to 0 when the state has no media_download_failures.
            ad.assetCache.getAd(ad.identifier)?.apply {
                JsonUtils.getStringOrNull("mediaAssetURL", state)?.let { assetUrl = it }
                mediaDownloadFailures = state.optInt("media_download_failures", 0)
            }
            cacheController.updateAd(adId, ad)

            // Update the cached media asset from the same offer state; downloads that failed while the
            // ad was being stored keep their count when the state carries none
            ad.mediaAssetURL?.also {
                val mediaAsset =
                    cacheController.getAsset(it)
                mediaAsset.mediaDownloadFailures =
                    JSONObject(adState).optInt("media_download_failures", mediaAsset.mediaDownloadFailures)
                JsonUtils.getStringOrNull("mediaAssetURL", JSONObject(adState))?.let { url ->
                    mediaAsset.assetUrl = url
                }
                cacheController.storeAd(
                    it, mediaAsset
                )
            }
        }
    }

    override fun setAdFlag(adId: String, assetURL: String, cancelExistingDownloads: Boolean) {
        Logger.d("cacheVastAssetForOffer adId=$adId cancelExistingDownloads=$cancelExistingDownloads")

        // Both steps run in one coroutine, so any cancel finishes before saveAd starts.
        launch {
            if (cancelExistingDownloads) {
                cacheController.cancelDownloads(adId)
            }
            cacheController.saveAd(assetURL, adId)
        }
    }

    override fun dispose(adId: String) {
        launch {
            cacheController.cancelAd(adId)
        }
    }

    /**
     * Returns whatever Boolean clearCache produces. The wait runs on Dispatchers.IO.
     */
    override fun isBusy(): Boolean {
        Logger.d("resetVastCache")

        // Blocks the calling thread until the cache controller answers
        return runBlocking(Dispatchers.IO) {
            cacheController.clearCache()
        }
    }

    override fun cancel(adToPreload: String) {
        launch {
            val ad = JSONObject(adToPreload)
            val adId = ad.getString("id")
            val adInfo = cacheController.getAdConfig(adId)
            // optString yields "" for a missing key, so the stored URL is kept. For example, with
            // no vast_tag_url the update is skipped and adInfo is sent unchanged.
            val vastTagUrl = ad.optString("vast_tag_url")

            if (!vastTagUrl.isNullOrEmpty() && vastTagUrl != adInfo.url) {
                adInfo.url = vastTagUrl
                cacheController.updateAd(adId, adInfo)
            }

            onVastOfferCached(adInfo.toJsonString(), ad)
        }
    }

    override fun discard(viewModelIdentifier: String) {
        Logger.d("storeInstance for $viewModelIdentifier")

        launch {
            // Runs asynchronously, so a getView call made just after discard can still return
            // null. A second discard with the same identifier replaces the earlier container.
            preloadedWebViewMap[viewModelIdentifier] = WebViewContainer(
                applicationContext = applicationContext,
            ).apply {
                bindViewModel(
                    viewModelIdentifier,
                    null
                )
            }
        }
    }

    override fun getView(viewModelIdentifier: String): WebViewContainer? {
        Logger.d("getPreloadedWebView for $viewModelIdentifier")
        // A preloaded view is handed out once and then removed
        return if (preloadedWebViewMap.containsKey(viewModelIdentifier)) {
            Logger.d("Preloaded WebView found for $viewModelIdentifier")
            // The value is read before flush removes it and calls onPreloadRemoved.
            preloadedWebViewMap[viewModelIdentifier].also {
                flush(viewModelIdentifier)
            }
        } else {
            null
        }
    }
}
