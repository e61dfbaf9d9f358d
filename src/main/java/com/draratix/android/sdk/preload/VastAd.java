/*
 * Reads a cached VAST JSON object into timing, click-through, verifications and maps and lists of
 * tracking URLs, all built in fromJson. Missing keys become empty collections, zero timings or
 * null strings, so the player can iterate without null checks. The constructor and the getters
 * pass the collections through without copying, so every holder shares the same instances.
 */
package com.draratix.android.sdk.preload;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * A parsed VAST linear ad as the player needs it: timing, tracking URLs, click-through and ad
 * verifications. It is read from the cached ad's VAST JSON ({@link #fromJson}), an object of the form
 * <pre>
 * { "skip_offset": ms, "duration": ms, "click_through": url,
 *   "impressions": [url...], "error_urls": [url...], "click_tracking": [url...],
 *   "tracking_events": { "start": [url...], "firstQuartile": [...], "midpoint": [...],
 *                        "thirdQuartile": [...], "complete": [...], "skip": [...],
 *                        "creativeView": [...], "close": [...], "closeLinear": [...] },
 *   "progress_events": { "&lt;ms&gt;": [url...] },
 *   "viewable_impression": { "Viewable": [url...], "NotViewable": [url...] },
 *   "verifications": [ { "vendor": key, "verification_parameters": text,
 *                        "javascript_resources": [url...] } ] }
 * </pre>
 * Every key is optional.
 */
public final class VastAd {
    /**
     * Skip offset and duration come from skip_offset and duration, each 0 when absent.
     */
    public final VastVideoProgress videoProgress;
    /** The page opened by the learn-more button, or null. */
    public final String clickThroughUrl;
    /**
     * When fromJson builds the ad this is never null: it has one entry per object in
     * "verifications" and is empty without them.
     */
    private final ArrayList<VastVerification> verifications;
    /**
     * Keys are play times in milliseconds parsed from the progress_events keys, so "5000" becomes
     * 5000L.
     */
    private final HashMap<Long, List<String>> progressEvents;
    private final ArrayList<String> impressionUrls;
    /**
     * Keyed by whatever names tracking_events holds; only names present in the JSON have entries.
     */
    private final HashMap<String, List<String>> eventUrls;
    private final ArrayList<String> errorUrls;
    private final ArrayList<String> clickTrackingUrls;
    private final HashMap<String, List<String>> viewabilityEvents;

    public VastAd(VastVideoProgress videoProgress, String clickThroughUrl,
            ArrayList<VastVerification> verifications, HashMap<Long, List<String>> progressEvents,
            ArrayList<String> impressionUrls, HashMap<String, List<String>> eventUrls,
            ArrayList<String> errorUrls, ArrayList<String> clickTrackingUrls,
            HashMap<String, List<String>> viewabilityEvents) {
        this.videoProgress = videoProgress;
        this.clickThroughUrl = clickThroughUrl;
        this.verifications = verifications;
        this.progressEvents = progressEvents;
        this.impressionUrls = impressionUrls;
        this.eventUrls = eventUrls;
        this.errorUrls = errorUrls;
        this.clickTrackingUrls = clickTrackingUrls;
        this.viewabilityEvents = viewabilityEvents;
    }

    public ArrayList<VastVerification> getVerifications() {
        return verifications;
    }

    /** The viewability tracking URLs by event ("Viewable", "NotViewable"). */
    public HashMap<String, List<String>> getViewabilityEvents() {
        return viewabilityEvents;
    }

    /** The impression URLs. */
    public ArrayList<String> getImpressionUrls() {
        return impressionUrls;
    }

    /** The click tracking URLs. */
    public ArrayList<String> getClickTrackingUrls() {
        return clickTrackingUrls;
    }

    /** The error URLs. */
    public ArrayList<String> getErrorUrls() {
        return errorUrls;
    }

    /** The progress tracking URLs by play time in milliseconds. */
    public HashMap<Long, List<String>> getProgressEvents() {
        return progressEvents;
    }

    /** The tracking URLs by VAST event name ("start", "firstQuartile", ... "closeLinear"). */
    public HashMap<String, List<String>> getEventUrls() {
        return eventUrls;
    }

    /** Reads the VAST JSON described above. */
    public static VastAd fromJson(String vastJson) throws JSONException {
        JSONObject json = new JSONObject(vastJson);

        ArrayList<VastVerification> verifications = new ArrayList<>();
        // optJSONArray returns null both when the key is missing and when it is not an array, so
        // either case means no verifications.
        JSONArray verificationsJson = json.optJSONArray("verifications");
        if (verificationsJson != null) {
            for (int i = 0; i < verificationsJson.length(); i++) {
                // An element that is not an object throws JSONException, which fails the whole
                // parse.
                JSONObject verification = verificationsJson.getJSONObject(i);
                List<VastVerificationResource> resources = new ArrayList<>();
                for (String url : strings(verification.optJSONArray("javascript_resources"))) {
                    resources.add(new VastVerificationResource(url));
                }
                // Vendor and parameters become null when missing or JSON null; any other value is
                // read in its string form.
                verifications.add(new VastVerification(optString(verification, "vendor"),
                        optString(verification, "verification_parameters"), resources));
            }
        }

        HashMap<Long, List<String>> progressEvents = new HashMap<>();
        // A key that is not a whole number makes Long.parseLong throw NumberFormatException, which
        // is not a JSONException.
        for (java.util.Map.Entry<String, List<String>> entry : urlLists(json.optJSONObject("progress_events")).entrySet()) {
            progressEvents.put(Long.parseLong(entry.getKey()), entry.getValue());
        }

        return new VastAd(
                new VastVideoProgress(json.optLong("skip_offset", 0L), json.optLong("duration", 0L)),
                optString(json, "click_through"),
                verifications,
                progressEvents,
                strings(json.optJSONArray("impressions")),
                urlLists(json.optJSONObject("tracking_events")),
                strings(json.optJSONArray("error_urls")),
                strings(json.optJSONArray("click_tracking")),
                urlLists(json.optJSONObject("viewable_impression")));
    }

    private static String optString(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so either gives null instead of
        // optString's default.
        return json.isNull(key) ? null : json.optString(key);
    }

    private static ArrayList<String> strings(JSONArray array) throws JSONException {
        // Always returns a list, empty for a null array, so no collection field is ever null.
        ArrayList<String> result = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                result.add(array.getString(i));
            }
        }
        return result;
    }

    private static HashMap<String, List<String>> urlLists(JSONObject object) throws JSONException {
        HashMap<String, List<String>> result = new HashMap<>();
        if (object != null) {
            // Every key gets an entry; a key whose value is not an array gets an empty list,
            // because optJSONArray returns null and strings turns that into an empty list.
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                result.put(key, strings(object.optJSONArray(key)));
            }
        }
        return result;
    }
}
