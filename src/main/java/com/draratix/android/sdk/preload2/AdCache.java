package com.draratix.android.sdk.preload2;

import androidx.appcompat.app.AppCompatActivity;

import com.draratix.android.sdk.activity.AdPresenter;
import com.draratix.android.sdk.model.ad.CachedAsset;
import com.draratix.android.sdk.model.ad.VastAd;

import java.io.Closeable;
import java.util.Map;

/**
 * Close it with close() when done. Every per-ad operation is keyed by the same adId string, and
 * getAds returns an untyped Map.
 */
public interface AdCache extends Closeable {
    CachedAsset getAd(String adId);

    VastAd getAdConfig(String adId);

    Map getAds();

    Object init(a.c.d<? super a.v> continuation);

    Object isReady(a.c.d<? super Boolean> continuation);

    void setVastCacheStateManager(VastCacheStateManager vastCacheStateManager);

    Object cancelAd(String adId, a.c.d continuation);

    a.v clearAd(String adId);

    Object getAdState(String adId);

    Object preloadAd(String adId, a.c.d continuation);

    Object removeAd(String adId, a.c.d continuation);

    Object saveAd(String adId, String data, a.c.d continuation);

    Object showAd(AppCompatActivity appCompatActivity, String adId, AdPresenter adPresenter);

    Object storeAd(String adId, CachedAsset cachedAsset, a.c.d continuation);

    Object updateAd(String adId, VastAd vastAd, a.c.d continuation);
}
