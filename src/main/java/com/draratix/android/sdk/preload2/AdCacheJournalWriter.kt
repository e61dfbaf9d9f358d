package com.draratix.android.sdk.preload2

import com.draratix.android.sdk.utility.ErrorType
import com.draratix.android.sdk.utility.Logger

import org.json.JSONObject

/**
 * Saves the whole placement-to-cache map to disk as a single JSON journal.
 */
class AdCacheJournalWriter(private val cacheController: CacheController) {

    suspend fun write() {
        // Retrieve the entire cache journal data from the underlying cache journal data structure.
        val adCacheMap = cacheController.adCacheMap

        // Each placement's cache is stored as a JSON string under its placement name. An empty map
        // produces an empty object.
        val journal = JSONObject().apply {
            adCacheMap.forEach { (placementName, cache) ->
                put(placementName, cache.toJsonString())
            }
        }

        val serializedJournal = journal.toString()

        val saveSuccess = cacheController.run {
            assert.assertOnBackgroundThread()
            adCacheSerializer.writeToFile(appContext, serializedJournal)
        }

        // Report an error when saving the ad cache journal to disk is unsuccessful.
        if (saveSuccess) {
            Logger.d("Cache Journal saved to file")
        } else {
            Logger.e("There was an error saving the Ad cache journal")
            // A failed save is reported as well as logged. The journal is not retried here.
            cacheController.clientErrorController.sendClientError(
                ErrorType.HYPRErrorTypeCacheJournal,
                "There was an error saving the Ad cache journal",
                4
            )
        }
    }
}
