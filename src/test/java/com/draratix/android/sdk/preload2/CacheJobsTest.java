package com.draratix.android.sdk.preload2;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import android.os.Looper;
import android.util.DisplayMetrics;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.core.js.QuackScriptEngine;
import com.draratix.android.sdk.utility.AssetKeyUtils;
import com.draratix.android.sdk.utility.DiskLruCache;
import com.draratix.android.sdk.webview.PreloadViewModelProvider;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.util.DataSource;
import server.AdServerStandIn;

/** Issue 9: the script's calls on HYPRCacheListener, through CacheController, the disk cache and the journals. */
@RunWith(RobolectricTestRunner.class)
public class CacheJobsTest {
    private static final String AD_JOURNAL = "draratix_cache_journal_internal_vast";
    private static final String ASSET_JOURNAL = "draratix_cache_journal_internal_asset";

    private AdServerStandIn server;
    private String clip;

    @Before
    public void start() throws Exception {
        server = startServer();
        clip = server.baseUrl() + "/media/clip.mp4";
    }

    @After
    public void stop() {
        server.close();
    }

    @Test
    public void committedOfferIsJournaledAndItsMediaCachedOnDisk() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        commit("ad-1", clip);
        waitFor(() -> "ad-1".equals(eval("(HYPRRequestParameterManager.vastCacheState || {}).identifier")));
        assertEquals(clip, new JSONObject(journal(AD_JOURNAL).getString("ad-1")).getString("mediaAssetURL"));
        script("HYPRCacheListener.setAdFlag('ad-1', '" + clip + "', false)");
        waitFor(() -> "true".equals(eval("(HYPRRequestParameterManager.vastCacheState || {}).cache_complete")));
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/clip.mp4")), Files.readAllBytes(cached(clip).toPath()));
        JSONObject asset = asset(clip);
        assertTrue(asset.getBoolean("CacheComplete"));
        assertEquals("[\"ad-1\"]", asset.getJSONArray("PreloadedOffers").toString());
    }

    @Test
    public void disposeRemovesOfferAndItsMedia() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        cacheOffer("ad-1", clip);
        script("HYPRCacheListener.dispose('ad-1')");
        waitFor(() -> !journal(AD_JOURNAL).has("ad-1"));
        waitFor(() -> !cached(clip).exists());
        assertFalse(journal(ASSET_JOURNAL).has(key(clip)));
    }

    @Test
    public void isBusyEmptiesJournalsAndDisk() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        cacheOffer("ad-1", clip);
        assertEquals("true", eval("HYPRCacheListener.isBusy()"));
        assertFalse(cached(clip).exists());
        assertFalse(file(AD_JOURNAL).exists());
        assertFalse(file(ASSET_JOURNAL).exists());
    }

    @Test
    public void cancelStoresNewVastTagUrlAndAnswersScript() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        commit("ad-1", clip);
        String tag = server.baseUrl() + "/vast/ad-1-v2";
        script("HYPRCacheListener.cancel(JSON.stringify({id: 'ad-1', vast_tag_url: '" + tag + "'}))");
        waitFor(() -> tag.equals(eval("(HYPRPreloadController.preloads['ad-1'] || {}).url")));
        assertEquals(tag, new JSONObject(journal(AD_JOURNAL).getString("ad-1")).getString("url"));
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void resetCreatesScriptPreloadControllerWithScreenSizeInDp() {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals("360", eval("HYPRPreloadController.width"));
        assertEquals(String.valueOf((int) (metrics.heightPixels / metrics.density)), eval("HYPRPreloadController.height"));
    }

    @Test
    public void updateSizeAndAdLayoutCacheImages() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        String portrait = server.baseUrl() + "/media/icon.png";
        String layout = portrait + "?layout";
        script("HYPRCacheListener.updateSize('" + portrait + "', 320, 480, true)");
        script("HYPRCacheListener.updateAdLayout('" + layout + "', 320, 50, 0, true, 320, 50)");
        File dir = new File(RuntimeEnvironment.getApplication().getCacheDir(), "draratix_image_cache");
        waitFor(() -> new File(dir, key(portrait)).exists() && new File(dir, key(layout)).exists());
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/icon.png")), Files.readAllBytes(new File(dir, key(layout)).toPath()));
    }

    @Test
    public void preloadedWebViewIsHandedOutOnceThenProviderMakesNewOne() {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        PreloadBridge preloads = (PreloadBridge) engine().context.getGlobalObject().get("HYPRCacheListener");
        script("HYPRPreloadController.preloads['vm-p'] = {}; HYPRCacheListener.discard('vm-p')");
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        PreloadViewModelProvider provider = new PreloadViewModelProvider(RuntimeEnvironment.getApplication(), preloads);
        WebViewContainer kept = provider.getViewModel("vm-p", "rewarded_main");
        assertEquals("vm-p", kept.getViewModelIdentifier());
        assertEquals("false", eval("'vm-p' in HYPRPreloadController.preloads"));
        assertNotSame(kept, provider.getViewModel("vm-p", "rewarded_main"));
    }

    @Test
    public void restartReadsCacheBackAndSendsPreloadedAdsButDropsUnreferencedAsset() throws Exception {
        String image = server.baseUrl() + "/media/icon.png";
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        assertEquals(0, adRequest().getJSONObject("preload").length());
        cacheOffer("ad-1", clip);
        commit("ad-2", image);
        waitFor(() -> journal(ASSET_JOURNAL).has(key(image)));

        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        assertTrue(cached(clip).exists());
        assertTrue(journal(ASSET_JOURNAL).has(key(clip)));
        assertFalse(journal(ASSET_JOURNAL).has(key(image)));
        JSONArray ads = adRequest().getJSONObject("preload").getJSONArray("preloaded_ads");
        assertEquals(2, ads.length());
        JSONObject first = ads.getJSONObject(0).getString("identifier").equals("ad-1") ? ads.getJSONObject(0) : ads.getJSONObject(1);
        assertTrue(first.getBoolean("cache_complete"));
    }

    @Test
    public void failedDownloadIsRetriedTwiceAndTheThirdFailureIsFinal() throws Exception {
        String missing = server.baseUrl() + "/media/missing.mp4";
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        commit("ad-1", missing);
        script("HYPRCacheListener.setAdFlag('ad-1', '" + missing + "', false)");
        waitFor(() -> journal(ASSET_JOURNAL).has(key(missing)) && asset(missing).optInt("media_download_failures") == 3);
        assertEquals(3, server.requests().stream().filter(r -> r.path.equals("/media/missing.mp4")).count());
    }

    @Test
    public void unplayableDownloadIsRemoved() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(cached(clip).getPath()), new IllegalArgumentException("not media"));
        commit("ad-1", clip);
        script("HYPRCacheListener.setAdFlag('ad-1', '" + clip + "', false)");
        waitFor(() -> journal(ASSET_JOURNAL).has(key(clip)) && asset(clip).optInt("media_download_failures") == 1);
        assertFalse(asset(clip).optBoolean("CacheComplete"));
        assertFalse(cached(clip).exists());
    }

    @Test
    public void brokenJournalRecordBecomesPlaceholder() throws Exception {
        String good = "{\"identifier\":\"ad-2\",\"url\":\"u\",\"tag_parse_failures\":0,\"tag_download_failures\":0}";
        Files.write(file(AD_JOURNAL).toPath(), new JSONObject().put("ad-1", "not json").put("ad-2", good).toString().getBytes());
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        String ads = adRequest().getJSONObject("preload").getJSONArray("preloaded_ads").toString();
        assertTrue(ads, ads.contains("\"identifier\":\"JSON deserialization error\"") && ads.contains("\"identifier\":\"ad-2\""));
    }

    @Test
    public void diskStateWithoutReadableJournalIsCleared() throws Exception {
        DiskLruCache disk = DiskLruCache.open(file("draratix_cache"));
        DiskLruCache.Editor editor = disk.edit(key(clip));
        try (OutputStream out = editor.newOutputStream()) {
            out.write(new byte[] {1, 2, 3});
        }
        disk.completeEdit(editor, true);
        disk.close();
        Files.write(file(AD_JOURNAL).toPath(), "{ unreadable".getBytes());
        assertTrue(cached(clip).exists());
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        assertFalse(cached(clip).exists());
    }

    private void commit(String adId, String mediaUrl) {
        script("HYPRCacheListener.setAdState(JSON.stringify({identifier: '" + adId + "', url: '" + server.baseUrl() + "/vast/" + adId
                + "', tag_parse_failures: 0, tag_download_failures: 0, vastJSONString: '{}', mediaAssetURL: '" + mediaUrl + "'}), '" + adId + "')");
    }

    private void cacheOffer(String adId, String mediaUrl) {
        commit(adId, mediaUrl);
        script("HYPRCacheListener.setAdFlag('" + adId + "', '" + mediaUrl + "', false)");
        waitFor(() -> journal(ASSET_JOURNAL).has(key(mediaUrl)) && asset(mediaUrl).optBoolean("CacheComplete"));
    }

    /** Loads a placement and gives the body of the ad request the script sent. */
    private JSONObject adRequest() throws Exception {
        int before = server.requests().size();
        DraraTixCore.getPlacement("rewarded_main").load();
        waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.path.equals("/ads")));
        return new JSONObject(server.requests().stream().skip(before).filter(r -> r.path.equals("/ads")).findFirst().get().body);
    }

    private static QuackScriptEngine engine() {
        return DraraTixCore.getDraraTixController().getJsEngine();
    }

    private static void script(String script) {
        engine().evaluate(script);
    }

    private static String eval(String expression) {
        return String.valueOf(engine().evaluateForResponse("String(" + expression + ")"));
    }

    private static String key(String url) {
        return AssetKeyUtils.transformUrlIntoAssetKey(url);
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static File cached(String url) {
        return file("draratix_cache/" + key(url) + ".0");
    }

    private static JSONObject journal(String name) {
        try {
            return file(name).exists() ? new JSONObject(new String(Files.readAllBytes(file(name).toPath()))) : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    private static JSONObject asset(String url) {
        try {
            return new JSONObject(journal(ASSET_JOURNAL).getString(key(url)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
