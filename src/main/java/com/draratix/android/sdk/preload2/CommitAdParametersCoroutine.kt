/*
 * Switches to the main dispatcher for the listener call and suspends the caller until that call
 * returns.
 */
package com.draratix.android.sdk.preload2

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Commits an ad's parameters to the script: sends [adState] (the ad's JSON) to the cache state
 * listener on the main thread. Without a listener the change is dropped and null is returned.
 */
internal suspend fun CacheController.notifyAdStateChange(adState: String): Unit? = withContext(Dispatchers.Main) {
    listener?.updateCacheState(adState)
}
