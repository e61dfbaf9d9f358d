package com.draratix.android.sdk.header;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * The header shown over the pages of a web traffic offer, e.g. {"value": "Visit 3 pages"}.
 */
public final class WebTrafficHeader {
    public final String value;

    public WebTrafficHeader(String value) {
        Intrinsics.checkNotNullParameter(value, "value");
        this.value = value;
    }

    /**
     * A missing section or key gives an empty value.
     */
    public static WebTrafficHeader parse(JSONObject json) {
        if (json == null) {
            return new WebTrafficHeader("");
        }
        return new WebTrafficHeader(json.optString("value", ""));
    }
}
