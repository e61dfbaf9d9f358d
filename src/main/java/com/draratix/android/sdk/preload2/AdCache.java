/*
 * Cache of ads keyed by ad id, holding each ad's asset and its VastAd config, with assets also
 * looked up by URL. Methods that take a Continuation are Kotlin suspend functions: each returns
 * either its result or the coroutine suspension marker.
 */
package com.draratix.android.sdk.preload2;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.model.ad.CachedAsset;
import com.draratix.android.sdk.model.ad.VastAd;

import java.io.Closeable;
import java.util.Map;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

/**
 * Close it with close() when done. Every per-ad operation is keyed by the same adId string, and
 * getAds returns the cached ads by id.
 */
public interface AdCache extends Closeable {
    CachedAsset getAd(String adId);

    VastAd getAdConfig(String adId);

    Map<String, VastAd> getAds();

    Object init(Continuation<? super Unit> continuation);

    Object clearCache(Continuation<? super Boolean> continuation);

    void setVastCacheStateManager(VastCacheStateManager vastCacheStateManager);

    Object cancelAd(String adId, Continuation<? super Unit> continuation);

    /**
     * Unlike cancelAd, this does not suspend, so it can be called outside a coroutine.
     */
    void cancelDownloads(String adId);

    /**
     * Keyed by asset URL rather than by ad id, like markAssetIncomplete.
     */
    CachedAsset getAsset(String url);

    Object markAssetIncomplete(String url, Continuation<? super Unit> continuation);

    Object removeAd(String adId, Continuation<? super Unit> continuation);

    Object saveAd(String adId, String data, Continuation<? super Unit> continuation);

    Object showAd(AppCompatActivity appCompatActivity, String adId, String omCustomData, Continuation<? super Boolean> continuation);

    Object storeAd(String adId, CachedAsset cachedAsset, Continuation<? super Unit> continuation);

    Object updateAd(String adId, VastAd vastAd, Continuation<? super Unit> continuation);
}
