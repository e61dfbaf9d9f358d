/*
 * Null-tolerant string readers over org.json objects: an absent key, JSON null and a null object
 * all come back as null instead of throwing. optStringOrNull also drops empty text, so a key
 * holding "" gives null there but "" from getStringOrNull.
 */
package com.draratix.android.sdk.utility

import org.json.JSONObject

object JsonUtils {
    /** The string under [key], or null when it is absent or JSON null. */
    @JvmStatic
    fun getStringOrNull(key: String, json: JSONObject?): String? =
        if (json == null || !json.has(key) || json.isNull(key)) null else json.optString(key)

    /** Like [getStringOrNull], but an empty string is null too. */
    @JvmStatic
    fun optStringOrNull(key: String, json: JSONObject?): String? = getStringOrNull(key, json)?.takeIf { it.isNotEmpty() }

    /** The string under [key] of a cache journal record, or null when that optional field is absent. */
    @JvmStatic
    fun readString(key: String, json: JSONObject): String? = getStringOrNull(key, json)
}
