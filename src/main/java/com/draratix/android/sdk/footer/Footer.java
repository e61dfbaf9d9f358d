package com.draratix.android.sdk.footer;

import kotlin.jvm.internal.Intrinsics;
import org.json.JSONObject;

/**
 * The footer shown under an offer or a user info form, e.g. {"enabled": true, "text": "..."}.
 */
public final class Footer {

    /**
     * The footer used when the JSON has none; it is disabled, so nothing ever writes its header.
     */
    public static final Footer EMPTY = new Footer(false, "");

    public final boolean enabled;
    public final String text;

    /**
     * The web traffic header's value, set on enabled footers of web traffic offers.
     */
    public String header;

    public Footer(boolean enabled, String text) {
        Intrinsics.checkNotNullParameter(text, "text");
        this.enabled = enabled;
        this.text = text;
    }

    public static Footer parse(JSONObject json) {
        return FooterParser.parse(json);
    }

    public static final class FooterParser {

        /**
         * A missing section gives EMPTY; a present one is enabled unless it says otherwise.
         */
        public static Footer parse(JSONObject json) {
            if (json == null) {
                return EMPTY;
            }
            return new Footer(json.optBoolean("enabled", true), json.optString("text", ""));
        }
    }
}
