package com.draratix.android.sdk.preload2

import android.content.Context

import androidx.appcompat.app.AppCompatActivity

import com.draratix.android.sdk.analytics.ClientErrorController
import com.draratix.android.sdk.listener.ListenerHolder
import com.draratix.android.sdk.model.ad.CachedAsset
import com.draratix.android.sdk.model.ad.VastAd
import com.draratix.android.sdk.network.NetworkController
import com.draratix.android.sdk.utility.AssetCacheDownloader
import com.draratix.android.sdk.utility.AssetKeyUtils
import com.draratix.android.sdk.utility.CacheJournalSerializer
import com.draratix.android.sdk.utility.CacheJournalStore
import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger

import java.io.IOException
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren
import kotlinx.coroutines.launch
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.newCoroutineContext
import kotlinx.coroutines.plus
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

import org.json.JSONObject

/**
 * CacheController acts as the orchestrator for managing ad/view downloads
 */
class CacheController(
    internal val clientErrorController: ClientErrorController,
    internal val appContext: Context,
    internal val networkController: NetworkController,
    internal val diskLruCacheHelper: DiskLruCacheHelper,
    internal val adCacheSerializer: CacheJournalStore,
    internal val assetCacheSerializer: CacheJournalStore,
    internal val scope: CoroutineScope,
    internal val assert: ListenerHolder,
    private val supervisorJob: Job,
) : AdCache, CoroutineScope by scope + scope.newCoroutineContext(
    supervisorJob +
            Dispatchers.Default
) {
    internal val videoCacheHelper = AssetCacheDownloader(
        appContext,
        clientErrorController,
        networkController,
        diskLruCacheHelper,
        scope
    )

    private val mutex = Mutex()
    /**
     * The maps are concurrent because they are touched from both the main thread and
     * Dispatchers.Default.
     */
    private val jobsByAdId = ConcurrentHashMap<String, Job>()
    internal val adCacheMap = ConcurrentHashMap<String, VastAd>()
    internal val assetCacheMap = ConcurrentHashMap<String, CachedAsset>()

    companion object {
        private const val INTERNAL_VAST_ADS_JOURNAL_FILENAME = "draratix_cache_journal_internal_vast"
        private const val INTERNAL_VAST_ASSET_JOURNAL_FILENAME = "draratix_cache_journal_internal_asset"
    }

    var listener: CacheStateListener? = null

    constructor(
        clientErrorController: ClientErrorController,
        context: Context,
        networkController: NetworkController,
        scope: CoroutineScope, // scope for CacheController
        assertions: ListenerHolder
    ) : this(
        clientErrorController,
        context,
        networkController,
        DiskLruCacheHelperImpl(context),
        CacheJournalSerializer(
            INTERNAL_VAST_ADS_JOURNAL_FILENAME,
            clientErrorController
        ),
        CacheJournalSerializer(
            INTERNAL_VAST_ASSET_JOURNAL_FILENAME,
            clientErrorController
        ),
        scope,
        assertions,
        SupervisorJob()
    )

    override fun getAds(): Map<String, VastAd> {
        assert.assertOnMainThread()
        // A read-only view over the live map, so later cache updates show through it.
        return Collections.unmodifiableMap(adCacheMap)
    }

    override fun getAd(adId: String): CachedAsset? {
        // A linear scan that returns the first asset whose preloadedOffers holds this ad ID, or
        // null if none does.
        return assetCacheMap.values.firstOrNull { it.preloadedOffers.contains(adId) }
    }

    override fun getAdConfig(adId: String): VastAd {
        // The fallback VastAd is not stored, so repeated misses each build a new one.
        return adCacheMap[adId] ?: VastAd(adId, this)
    }

    override fun getAsset(url: String): CachedAsset {
        // The key comes from AssetKeyUtils, as in storeAd, markAssetIncomplete and saveAd, so a URL always
        // reaches the same entry. A miss returns a new CachedAsset that is not stored.
        return assetCacheMap[AssetKeyUtils.transformUrlIntoAssetKey(url)] ?: CachedAsset(url)
    }

    /** Show the ad given an Ad ID
     *
     * @param activity: android activity
     * @param adId: Ad identifier
     * @param omCustomData: the Open Measurement custom data of the ad's session
     * @return whether the video played to its end; null when the ad is not cached
     */
    override suspend fun showAd(activity: AppCompatActivity, adId: String, omCustomData: String) =
        withContext(this@CacheController.coroutineContext) {
            showCachedAd(adId, activity, omCustomData)
        }

    /**
     * Sets the cache state listener
     */
    override fun setVastCacheStateManager(manager: VastCacheStateManager) {
        listener = manager
    }

    /**
     * Initializes the CacheController
     */
    override suspend fun init() {
        // The disk cache is opened first. Both journals are then loaded and replace the in-memory
        // maps before the unreferenced-asset cleanup runs.
        diskLruCacheHelper.initialize()
        // Load the Ad cache journal
        val adCache = withContext(this@CacheController.coroutineContext) {
            loadAdCacheMap()
        }
        // Load the Asset journal
        val assetCache = withContext(this@CacheController.coroutineContext) {
            loadAssetCacheMap()
        }

        // put the loaded caches into memory
        assert.assertOnMainThread()
        Logger.d("setCacheStateToMemory")
        adCacheMap.clear()
        adCacheMap.putAll(adCache)
        assetCacheMap.clear()
        assetCacheMap.putAll(assetCache)

        // cleanup unreferenced assets / remove unreferenced cached assets
        withContext(Dispatchers.Default) {
            cleanupUnreferencedAssets()
        }
    }

    /**
     * Adds or updates a single advertisement's metadata to the ad cache
     * @param adId: ID corresponding to a single advertisement
     * @param ad: VastAd object mapping to the metadata
     */
    override suspend fun updateAd(adId: String, ad: VastAd) {
        assert.assertOnMainThread()
        // The in-memory map is updated before the ad journal writer runs.
        adCacheMap[adId] = ad

        withContext(this@CacheController.coroutineContext) {
            AdCacheJournalWriter(this@CacheController).write()
        }
        val vastJsonString = ad.toJsonObject().toString()

        withContext(Dispatchers.Main) {
            notifyAdStateChange(vastJsonString)
        }
    }

    override suspend fun storeAd(url: String, asset: CachedAsset) {
        // change assetMap structure
        withContext(Dispatchers.Default) {
            assetCacheMap[AssetKeyUtils.transformUrlIntoAssetKey(url)] = asset
            writeAssetsToDisk()
        }

        withContext(Dispatchers.Main) {
            // Re-commits the JSON of every cached ad, not only ads that reference this asset.
            getAds().values.forEach { vastAd ->
                val vastJsonString = vastAd.toJsonObject().toString()
                withContext(Dispatchers.Main) {
                    notifyAdStateChange(vastJsonString)
                }
            }
        }
    }

    suspend fun writeAssetsToDisk() {
        withContext(this@CacheController.coroutineContext) {
            val journal = JSONObject()

            assetCacheMap.forEach {
                journal.put(it.key, CachedAsset.AssetJson.toJson(it.value))
            }

            // Indented by 2 so the logged journal is readable.
            val journalString = journal.toString(2)
            Logger.d("writing the following to asset cache $journalString".trimMargin())

            // A failed write is logged and reported as a cache journal client error. The in-memory
            // map is left unchanged.
            if (assetCacheSerializer.writeToFile(appContext, journalString)) {
                Logger.d("Cache Journal saved to file")
            } else {
                Logger.e("There was an error saving the Asset cache journal")
                clientErrorController.sendClientError(
                    ErrorType.HYPRErrorTypeCacheJournal,
                    "There was an error saving the Asset cache journal",
                    4
                )
            }
        }
    }

    override suspend fun markAssetIncomplete(url: String) {
        val assetKey = AssetKeyUtils.transformUrlIntoAssetKey(url)
        // An unknown URL does nothing. A known asset is marked incomplete and the asset journal is
        // rewritten.
        assetCacheMap[assetKey]?.apply {
            cacheComplete = false
            writeAssetsToDisk()
        }
    }

    override suspend fun removeAd(url: String) {
        withContext(this@CacheController.coroutineContext) {
            // calculate key of the url
            val assetKey = AssetKeyUtils.transformUrlIntoAssetKey(url)

            // Remove from the disk's cache, the cached version
            withContext(this@CacheController.coroutineContext) {
                removeAssetFromDiskByAssetKey(assetKey)
            }
        }
    }

    override suspend fun saveAd(url: String, adId: String) {
        coroutineScope {
            // The mutex serializes saveAd calls, so looking up or creating an asset, recording the
            // ad ID and starting its download happen for one call at a time.
            mutex.withLock {
                withContext(Dispatchers.Default) {
                    val key = AssetKeyUtils.transformUrlIntoAssetKey(url)
                    // If another writer stored an entry for this key after the lookup, putIfAbsent
                    // returns that entry, so every caller shares one CachedAsset per key.
                    val cachedAsset = assetCacheMap[key] ?: CachedAsset(url).let {
                        assetCacheMap.putIfAbsent(key, it) ?: it
                    }

                    // record that the hash is associated with a given ad id
                    cachedAsset.preloadedOffers.add(adId)
                    jobsByAdId[adId] = this@CacheController.launch {
                        VideoDownloadStarter(
                            cachedAsset,
                            this@CacheController
                        ).start()
                    }
                }
            }
        }
    }

    override suspend fun cancelAd(adId: String) {
        withContext(Dispatchers.Default) {
            Logger.d("remove ad with id $adId")
            adCacheMap[adId]
            adCacheMap.remove(adId)

            withContext(this@CacheController.coroutineContext) {
                removeAdFromAsset(adId)
            }
            writeAssetsToDisk()
            withContext(this@CacheController.coroutineContext) {
                AdCacheJournalWriter(this@CacheController).write()
            }
        }
    }


    override fun cancelDownloads(adId: String?) {
        if (adId == null) {
            Logger.d("cancelDownloads()")
            Logger.d("Jobs being cancelled:")
            supervisorJob.children.forEach {
                Logger.d(it.toString())
            }
            // cancelChildren cancels only the children and leaves supervisorJob active, so this
            // controller can still start work afterwards. Because the class scope is built on the
            // SupervisorJob, one failing child does not cancel its siblings.
            supervisorJob.cancelChildren()
        } else {
            // Only the job registered for this ad ID is cancelled. An unregistered ID does
            // nothing.
            val adIdJob = jobsByAdId[adId]
            adIdJob?.cancel()
        }
    }

    /**
     * Cancels all downloads, empties both maps, writes both journals while empty, then deletes the
     * journal files. Delete failures are only logged; the result comes from
     * diskLruCacheHelper.clearAllCache().
     */
    override suspend fun clearCache(): Boolean {
        return withContext(Dispatchers.Default) {
            Logger.d("clearCache")
            cancelDownloads(null)

            // clear the ad cache
            adCacheMap.clear()
            assetCacheMap.clear()

            withContext(this@CacheController.coroutineContext) {
                AdCacheJournalWriter(this@CacheController).write()
            }

            writeAssetsToDisk()

            // clear everything from the disk
            val successfullyDeleted = diskLruCacheHelper.clearAllCache()
            if (!adCacheSerializer.deleteFile(appContext)) {
                Logger.e("Error deleting file in internal storage")
            }

            if (!assetCacheSerializer.deleteFile(appContext)) {
                Logger.e("Error deleting file in internal storage")
            }

            successfullyDeleted
        }
    }

    @Throws(IOException::class)
    override fun close() {
        // May throw IOException from the disk cache helper.
        diskLruCacheHelper.close()
    }
}
