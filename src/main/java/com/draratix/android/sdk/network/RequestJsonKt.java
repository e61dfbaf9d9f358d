/*
 * Converts between JSON and request or response data. parseRequestConfig builds a RequestConfig
 * from a JSON string, and putHeaders writes response headers into a JSONObject under "headers",
 * with each header's values joined into one string.
 */
package com.draratix.android.sdk.network;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public final class RequestJsonKt {
    /**
     * All four keys are required, and a missing key or a wrong type makes org.json throw
     * JSONException. Example:
     * {"followRedirect":true,"readTimeout":5000,"connectionTimeout":3000,"headers":{"Accept":"text/html"}}
     * gives true, 5000, 3000 and one header.
     */
    public static final RequestConfig parseRequestConfig(String json) throws JSONException {
        Intrinsics.checkNotNullParameter(json, "<this>");
        JSONObject jsonObject = new JSONObject(json);
        boolean followRedirects = jsonObject.getBoolean("followRedirect");
        int readTimeout = jsonObject.getInt("readTimeout");
        int connectionTimeout = jsonObject.getInt("connectionTimeout");
        JSONObject headerMap = jsonObject.getJSONObject("headers");
        // A new map is made per call, so the returned config does not hold the JSON object's
        // storage.
        Map<String, String> additionalHeaders = new HashMap();
        Iterator<String> iterator = headerMap.keys();
        Intrinsics.checkNotNullExpressionValue(iterator, "headers.keys()");
        while (iterator.hasNext()) {
            String it = iterator.next();
            Intrinsics.checkNotNullExpressionValue(it, "it");
            String value = headerMap.getString(it);
            Intrinsics.checkNotNullExpressionValue(value, "headers.getString(it)");
            additionalHeaders.put(it, value);
        }
        return new RequestConfig(followRedirects, readTimeout, connectionTimeout, additionalHeaders);
    }

    public static final void putHeaders(JSONObject jsonObject, Map<String, ? extends List<String>> map) throws JSONException {
        Intrinsics.checkNotNullParameter(jsonObject, "<this>");
        Intrinsics.checkNotNullParameter(map, "map");
        JSONObject headers = new JSONObject();
        // Example: {"Set-Cookie": ["a=1", "b=2"]} becomes "Set-Cookie": "a=1, b=2"; the limit of
        // -1 means no truncation, so "..." is never appended.
        for (Map.Entry headerValue : map.entrySet()) {
            String key = (String) headerValue.getKey();
            // A null key is stored as "", and if the map also has a "" key, whichever comes later
            // in iteration overwrites the other.
            if (key == null) {
                key = "";
            }
            headers.put(key, CollectionsKt.joinToString((Iterable) headerValue.getValue(), ", ", "", "", -1, "...", null));
        }
        // Replaces any "headers" value already in jsonObject.
        jsonObject.put("headers", headers);
    }
}
