/*
 * Reads, replaces and deletes one JSON journal file under filesDir. Each method locks this
 * serializer, so calls through the same instance never interleave. A missing file reads as an
 * empty object. Only read failures reach the client error controller; write failures are just
 * logged and returned as false.
 */
package com.draratix.android.sdk.utility

import android.content.Context
import com.draratix.android.sdk.analytics.ClientErrorController
import java.io.File
import org.json.JSONObject

/**
 * Keeps a cache journal in the file [fileName] of the app's files directory. A journal that cannot
 * be read is reported as a cache journal error and read as empty.
 */
class CacheJournalSerializer(
    private val fileName: String,
    private val clientErrorController: ClientErrorController
) : CacheJournalStore {

    private fun journalFile(context: Context) = File(context.filesDir, fileName)

    @Synchronized
    override fun read(context: Context): JSONObject {
        val file = journalFile(context)
        if (!file.exists()) {
            return JSONObject()
        }
        return try {
            // The whole file is parsed as one object; text that is not a JSON object ends up in
            // the catch.
            JSONObject(file.readText())
        } catch (e: Exception) {
            val message = "Unable to read the cache journal $fileName"
            Logger.e(message, e)
            clientErrorController.sendClientError(ErrorType.HYPRErrorTypeCacheJournal, message, 4)
            JSONObject()
        }
    }

    @Synchronized
    override fun writeToFile(context: Context, journal: String): Boolean = try {
        // writeText truncates and rewrites the file, so the previous journal is gone once writing
        // starts.
        journalFile(context).writeText(journal)
        true
    } catch (e: Exception) {
        Logger.e("Unable to write the cache journal $fileName", e)
        false
    }

    @Synchronized
    override fun deleteFile(context: Context): Boolean {
        val file = journalFile(context)
        return !file.exists() || file.delete()
    }
}
