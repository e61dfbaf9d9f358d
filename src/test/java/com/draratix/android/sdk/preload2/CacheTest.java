/*
 * Exercises preloading for VAST ads and mraid offers against the local ad server. Loading a
 * placement makes the script fetch tags, media and images, and the test reads the outcome from the
 * disk cache directory and from two JSON journal files in the app's files dir. Each test gets a
 * fresh server from start() and loses it in stop(). Tests that need a different ad answer close
 * that server and start another, passing a fixture path with a text and its replacement. The
 * helpers at the bottom parse a journal as one JSON object keyed by ad id or asset key whose
 * values are themselves JSON strings, so every record is parsed twice.
 */
package com.draratix.android.sdk.preload2;

import static com.draratix.android.sdk.testsupport.SdkTestSupport.cachedMedia;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.initialize;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.script;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.showOffer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.startServer;
import static com.draratix.android.sdk.testsupport.SdkTestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.util.DisplayMetrics;
import com.draratix.android.sdk.activity.DraraTixOfferViewerActivity;
import com.draratix.android.sdk.consent.ConsentStatus;
import com.draratix.android.sdk.core.DraraTixCore;
import com.draratix.android.sdk.testsupport.SdkTestSupport.RecordingListener;
import com.draratix.android.sdk.utility.AssetKeyUtils;
import com.draratix.android.sdk.utility.DiskLruCache;
import com.draratix.android.sdk.webview.WebViewContainer;
import java.io.File;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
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

/**
 * The VAST ads an ad answer names are preloaded by the core script through HYPRCacheListener into
 * CacheController, the disk cache and the journals; an mraid offer's player page is preloaded in the web view it shows.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheTest {
    /**
     * File names, under getFilesDir(), of the journal keyed by ad id and of the journal keyed by
     * the asset key of a media URL.
     */
    private static final String AD_JOURNAL = "draratix_cache_journal_internal_vast";
    private static final String ASSET_JOURNAL = "draratix_cache_journal_internal_asset";

    private AdServerStandIn server;
    /**
     * Absolute clip URL on the current server; set again in start() because the base URL belongs
     * to each server instance.
     */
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
    public void namedAdsTagMediaAndImagesLandInTheCachesAndJournals() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        DraraTixCore.getPlacement("vast_main").load();
        // CacheComplete in the asset record marks a finished download; comparing bytes before it
        // could read a partial file.
        waitFor(() -> asset(clip).optBoolean("CacheComplete"));
        // The cached file must match, byte for byte, the fixture the server serves from
        // stubs/server/data.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/data/media/clip.mp4")), Files.readAllBytes(cachedMedia(clip).toPath()));
        assertEquals("[\"ad-1\"]", asset(clip).getJSONArray("PreloadedOffers").toString());
        JSONObject ad = ad("ad-1");
        assertEquals(server.baseUrl() + "/vast/ad-1", ad.getString("url"));
        assertEquals(clip, ad.getString("mediaAssetURL"));
        // vastJSONString is stored as a string inside the record, so it needs a parse of its own.
        assertEquals(2000, new JSONObject(ad.getString("vastJSONString")).getInt("skip_offset"));
        String icon = server.baseUrl() + "/media/icon.png";
        File images = new File(RuntimeEnvironment.getApplication().getCacheDir(), "draratix_image_cache");
        // Images land in draratix_image_cache under the cache dir, one file per asset key; the
        // companion image is looked up by its own URL, query included.
        waitFor(() -> new File(images, key(icon)).exists() && new File(images, key(icon + "?companion")).exists());
    }

    @Test
    public void afterRestartAdRequestCarriesCachedAdAndAnAnswerNoLongerNamingItRemovesIt() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        DraraTixCore.getPlacement("vast_main").load();
        waitFor(() -> asset(clip).optBoolean("CacheComplete"));

        // Closing the server and initializing again acts as an app restart: the files dir and the
        // disk cache are kept while the SDK starts afresh.
        server.close();
        // The new ad answer names ad-2 where it used to name ad-1.
        server = startServer("ads/vast_main.json", "\"id\": \"ad-1\"", "\"id\": \"ad-2\"");
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        // The first ad request after the restart reports what is already cached under
        // preload.preloaded_ads, including whether its download finished.
        JSONObject preloaded = adRequest("vast_main").getJSONObject("preload").getJSONArray("preloaded_ads").getJSONObject(0);
        assertEquals("ad-1", preloaded.getString("identifier"));
        assertTrue(preloaded.getBoolean("cache_complete"));
        // Removing ad-1's record, deleting its media and recording ad-2 all happen asynchronously,
        // so the three are polled together.
        waitFor(() -> !journal(AD_JOURNAL).has("ad-1") && !cachedMedia(clip).exists() && journal(AD_JOURNAL).has("ad-2"));
    }

    @Test
    public void tagThatFailsToDownloadOrToParseCountsItsFailures() throws Exception {
        server.close();
        // The answer is rewritten so that ad-1's tag URL points at a missing path and a second ad,
        // ad-2, points at an offers page that is not a VAST tag.
        server = startServer("ads/vast_main.json", "/vast/ad-1\" }",
                "/vast/missing\" }, { \"id\": \"ad-2\", \"vast_tag_url\": \"{{base_url}}/offers/not-a-tag\" }");
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        // Every load retries both tags and bumps one counter per ad, so after the n-th load both
        // counters read n; for example, 2 after the second pass.
        for (int failures = 1; failures <= 2; failures++) {
            // Copy of the loop counter, because a Java lambda can capture only an effectively
            // final local.
            int expected = failures;
            DraraTixCore.getPlacement("vast_main").load();
            waitFor(() -> ad("ad-1").optInt("tag_download_failures") == expected && ad("ad-2").optInt("tag_parse_failures") == expected);
        }
        // Each ad's failure is counted only under its own kind, so the other counter of each stays
        // 0 and the sum is 0.
        assertEquals(0, ad("ad-1").getInt("tag_parse_failures") + ad("ad-2").getInt("tag_download_failures"));
    }

    @Test
    public void missingMediaIsTriedThreeTimesAndTheThirdFailureIsFinal() throws Exception {
        server.close();
        // The VAST ad's media URL is pointed at a file the server does not have.
        server = startServer("vast/ad-1.json", "/media/clip.mp4", "/media/missing.mp4");
        String missing = server.baseUrl() + "/media/missing.mp4";
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        DraraTixCore.getPlacement("vast_main").load();
        // The counter stopping at 3 and the server seeing exactly 3 requests for the path show
        // that retries end with the third failure.
        waitFor(() -> asset(missing).optInt("media_download_failures") == 3);
        assertEquals(3, server.requests().stream().filter(r -> r.path.equals("/media/missing.mp4")).count());
    }

    @Test
    public void unplayableDownloadIsRemoved() throws Exception {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        // Robolectric's metadata retriever is told to throw for the path where the clip will be
        // cached, so the download looks unplayable. This is registered before load() so the check
        // after the download sees it.
        ShadowMediaMetadataRetriever.addException(DataSource.toDataSource(cachedMedia(clip).getPath()), new IllegalArgumentException("not media"));
        DraraTixCore.getPlacement("vast_main").load();
        waitFor(() -> asset(clip).optInt("media_download_failures") == 1);
        assertFalse(asset(clip).optBoolean("CacheComplete"));
        // A failed playability check counts as one media download failure and deletes the file,
        // leaving CacheComplete false.
        assertFalse(cachedMedia(clip).exists());
    }

    @Test
    public void mraidOfferShowsItsPreloadedWebView() {
        DraraTixOfferViewerActivity viewer = showOffer("mraid_main", new RecordingListener()).get();
        WebViewContainer shown = viewer.findViewById(DraraTixOfferViewerActivity.WEB_VIEW_CONTAINER_ID);
        // The viewer shows the web view that preloading had already pointed at the offer's player
        // page.
        assertEquals(server.baseUrl() + "/offers/offer-mraid-1-player", Shadows.shadowOf(shown.getWebView()).getLastLoadedUrl());
        // The kept view was handed out: the script heard of its removal.
        assertEquals("{}", script("JSON.stringify(HYPRPreloadController.preloads)"));
    }

    /**
     * The qualifiers give a screen 360dp wide and 640dp tall at xxhdpi density.
     */
    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi")
    public void scriptPreloadControllerGetsScreenSizeInDp() {
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        DisplayMetrics metrics = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics();
        assertEquals(360.0, script("HYPRPreloadController.width"));
        // Height is pixels divided by density, truncated to an int, and taken from the metrics so
        // it follows whatever height Robolectric reports; the script's value arrives as a double.
        assertEquals((double) (int) (metrics.heightPixels / metrics.density), script("HYPRPreloadController.height"));
    }

    @Test
    public void brokenJournalRecordBecomesPlaceholder() throws Exception {
        String good = "{\"identifier\":\"ad-2\",\"url\":\"u\",\"tag_parse_failures\":0,\"tag_download_failures\":0}";
        // Written before initialize so it is read at startup: ad-1's value is not JSON, while
        // ad-2's is a valid record string.
        Files.write(file(AD_JOURNAL).toPath(), new JSONObject().put("ad-1", "not json").put("ad-2", good).toString().getBytes());
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        String ads = adRequest("rewarded_main").getJSONObject("preload").getJSONArray("preloaded_ads").toString();
        // The unreadable record is still reported, with its identifier replaced by the placeholder
        // text, alongside the valid one.
        assertTrue(ads, ads.contains("\"identifier\":\"JSON deserialization error\"") && ads.contains("\"identifier\":\"ad-2\""));
    }

    @Test
    public void diskStateWithoutReadableJournalIsCleared() throws Exception {
        // Seeds the disk cache with a three-byte entry for the clip, outside the SDK and before
        // initialization.
        DiskLruCache disk = DiskLruCache.open(file("draratix_cache"));
        DiskLruCache.Editor editor = disk.edit(key(clip));
        try (OutputStream out = editor.newOutputStream()) {
            out.write(new byte[] {1, 2, 3});
        }
        disk.completeEdit(editor, true);
        disk.close();
        // With the ad journal unreadable, the cached entry has no record behind it, and
        // initialization removes it.
        Files.write(file(AD_JOURNAL).toPath(), "{ unreadable".getBytes());
        assertTrue(cachedMedia(clip).exists());
        assertTrue(initialize(ConsentStatus.CONSENT_GIVEN));
        assertFalse(cachedMedia(clip).exists());
    }

    /** Loads a placement and gives the body of the ad request the script sent. */
    private JSONObject adRequest(String placementName) throws Exception {
        // Requests made before this point are skipped, so an earlier /ads request is never read.
        int before = server.requests().size();
        DraraTixCore.getPlacement(placementName).load();
        waitFor(() -> server.requests().stream().skip(before).anyMatch(r -> r.path.equals("/ads")));
        // Takes the first /ads request after the load; its body is the JSON the script posted.
        return new JSONObject(server.requests().stream().skip(before).filter(r -> r.path.equals("/ads")).findFirst().get().body);
    }

    private static String key(String url) {
        return AssetKeyUtils.transformUrlIntoAssetKey(url);
    }

    private static File file(String name) {
        return new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
    }

    private static JSONObject journal(String name) {
        try {
            // A missing or unparsable journal reads as an empty object, so polling waits see no
            // record instead of failing.
            return file(name).exists() ? new JSONObject(new String(Files.readAllBytes(file(name).toPath()))) : new JSONObject();
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    /** The ad journal's record of the ad ({} when it has none). */
    private static JSONObject ad(String adId) {
        return record(AD_JOURNAL, adId);
    }

    /** The asset journal's record of the media at the URL ({} when it has none). */
    private static JSONObject asset(String url) {
        return record(ASSET_JOURNAL, key(url));
    }

    private static JSONObject record(String journal, String key) {
        try {
            // A missing key yields {}, while a value that is not a JSON object fails the test
            // through the AssertionError.
            return new JSONObject(journal(journal).optString(key, "{}"));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
