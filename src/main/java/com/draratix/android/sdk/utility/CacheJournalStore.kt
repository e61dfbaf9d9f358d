package com.draratix.android.sdk.utility

import android.content.Context
import org.json.JSONObject

/** A cache journal: one JSON object kept in a file of the app's internal storage. */
interface CacheJournalStore {

    /** The journal, or an empty object when there is none or it cannot be read. */
    fun read(context: Context): JSONObject

    /** Replaces the journal with [journal]; false when it could not be written. */
    fun writeToFile(context: Context, journal: String): Boolean

    /** Deletes the journal; false when it exists and could not be deleted. */
    fun deleteFile(context: Context): Boolean
}
