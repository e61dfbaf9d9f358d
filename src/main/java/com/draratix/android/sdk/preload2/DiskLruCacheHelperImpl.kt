package com.draratix.android.sdk.preload2

import android.content.Context
import com.draratix.android.sdk.utility.DiskLruCache
import com.draratix.android.sdk.utility.FileUtils
import com.draratix.android.sdk.utility.Logger
import java.io.BufferedOutputStream
import java.io.File
import java.io.IOException
import java.io.InputStream
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.isActive
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withContext

/**
 * This class manages operations with the disk cache.
 */
class DiskLruCacheHelperImpl(private val context: Context) : DiskLruCacheHelper {

    @JvmField internal var diskCache: DiskLruCache? = null

    private val mutex = Mutex()

    override fun getSize(): Long =
        diskCache?.run {
            // Reads size while holding the cache instance's monitor, the same lock used while
            // trimming in clearAllCache. Reports 0 when no cache has been opened.
            synchronized(this@run) {
                size
            }
        } ?: 0

    /**
     * The path is built from the passed context, not the field. It does not touch the cache.
     */
    override suspend fun getFilePathDiskCache(context: Context, cacheLocation: String): String = mutex.withLock {
        withContext(Dispatchers.IO) {
            context.filesDir.path + File.separator + "draratix_cache" + File.separator + cacheLocation + ".0"
        }
    }

    /**
     * Write a [key] to the disk cache along with it's [contents] provided as an input stream.
     *
     * @param key the string key
     * @param contents the contents to write as an input stream
     * @return true if the write was successful otherwise false
     */
    override suspend fun putToDiskCache(key: String, contents: InputStream): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                // The caller's stream is consumed on every path, including when there is no cache
                // to write to.
                contents.close()
                return@withContext false
            }

            val source: InputStream = contents
            source.use {
                var editor: DiskLruCache.Editor? = null
                try {
                    editor = diskCache?.edit(key)

                    // A null editor returns false. The enclosing use still closes the source.
                    if (editor == null) {
                        return@withContext false
                    }

                    BufferedOutputStream(editor.newOutputStream()).use { out ->
                        var read: Int
                        val bufferSize = 8192
                        val bytes = ByteArray(bufferSize)
                        // Stop copying once the coroutine is no longer active
                        while (source.read(bytes).also { read = it } >= 0 && isActive) {
                            out.write(bytes, 0, read)
                        }
                        // A cancelled copy yields false and marks the edit as errored, so the
                        // bytes written so far are discarded below.
                        if (!isActive) editor.hasErrors = true
                        isActive
                    }
                } catch (e: Exception) {
                    Logger.e("Unable to finish writing to DiskLruCache with exception: ${e.message}")
                    editor?.hasErrors = true
                    false
                } finally {
                    // Each edit must be completed. An errored edit is discarded and its entry
                    // removed, otherwise it is committed. A return from here overrides the result
                    // of the try block.
                    try {
                        editor?.let {
                            if (it.hasErrors) {
                                it.diskCache.completeEdit(it, false)
                                it.diskCache.remove(it.entry.key)
                            } else {
                                it.diskCache.completeEdit(it, true)
                            }
                        }
                        if (editor?.hasErrors == true) {
                            Logger.e("There was an error during writing to the disk. key: $key")
                            return@withContext false
                        }
                    } catch (e: Exception) {
                        Logger.e("Unable to put to DiskLruCache with exception: ${e.message}")
                        try {
                            // Aborts the edit if committing it threw, so the entry is not left
                            // mid-edit.
                            editor?.abort()
                        } catch (ioe: IOException) { /* no-op */
                        }
                        return@withContext false
                    }
                }
            }
        }
    }

    /**
     * Remove the [key] asset from the disk cache.
     *
     * @param key the string key
     * @return true if the remove was successful otherwise false
     */
    override suspend fun removeFromDiskCache(key: String): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext false
            }

            var result = false
            try {
                result = diskCache?.remove(key) ?: false
            } catch (iae: IOException) {
                Logger.e("Exception removing $key from disk cache", iae)
            }

            return@withContext result
        }
    }

    /**
     * Return true if the [key] asset exists within the disk cache.
     *
     * @param key the string key
     * @return true if the asset exists is present in the disk cache otherwise false
     */
    override suspend fun containsKeyDiskCache(key: String): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext false
            }

            val snapshot = try {
                diskCache?.get(key)
            } catch (e: Exception) {
                Logger.e("Failed to get from DiskLruCache: ${e.message}")
                return@withContext false
            }

            // Only existence matters here, so the snapshot's streams are released right away.
            snapshot?.close()

            return@withContext snapshot != null
        }
    }

    /**
     * Attempt to clear the disk cache.
     */
    override suspend fun clearAllCache(): Boolean = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                // Tries to open a cache for later calls but still reports this call as failed.
                initialize()
                return@withContext false
            }

            try {
                diskCache?.run {
                    synchronized(this) {
                        // Trims to maxSize by evicting from the head of lruEntries, then flushes
                        // the journal, all under the cache's monitor.
                        if (journalWriter == null) {
                            throw IllegalStateException("cache is closed")
                        }
                        if (trimEnabled) {
                            while (size > maxSize) {
                                remove(lruEntries.entries.iterator().next().key)
                            }
                        }
                        journalWriter.flush()
                    }
                }

                // Closes the cache and deletes its directory contents, then reopens so the helper
                // stays usable. It also reopens after a failure.
                closeDiskCache()
                Logger.i("DiskLRUCache cleared")
                initialize()
            } catch (e: IOException) {
                Logger.e("Exception clearing DiskLruCache", e)
                initialize()
                return@withContext false
            }

            return@withContext true
        }
    }

    /**
     * Leaves diskCache pointing at the closed instance. Only initialize replaces it.
     */
    private fun closeDiskCache() {
        diskCache?.run {
            close()
            FileUtils.deleteContents(directory)
        }
        diskCache?.close()
    }

    private suspend fun isInitialized(): Boolean = withContext(Dispatchers.IO) {
        diskCache != null
    }

    /**
     * Returns the length of the [key] asset.
     *
     * @param key the string key
     * @return the disc size of the asset. 0 if not found
     */
    override suspend fun getLength(key: String): Long = mutex.withLock {
        withContext(Dispatchers.IO) {
            if (!isInitialized()) {
                return@withContext 0L
            }
            var fileSize = 0L

            var snapshot: DiskLruCache.Snapshot? = null
            try {
                snapshot = diskCache?.get(key)
            } catch (e: Exception) {
                Logger.e("Failed to get key, $key, from DiskLruCache", e)
            }

            // Length of value index 0. The snapshot is closed by use. A missing key gives 0.
            snapshot?.use { fileSize = it.lengths[0] }

            return@withContext fileSize
        }
    }

    /**
     * Takes no mutex because clearAllCache calls it while already holding the non-reentrant mutex.
     * If open fails, diskCache is null and the other operations return false or 0.
     */
    override suspend fun initialize() {
        withContext(Dispatchers.IO) {
            val files = File(context.filesDir.path + File.separator + "draratix_cache")
            diskCache = try {
                DiskLruCache.open(files)
            } catch (ioe: IOException) {
                Logger.e("Unable to create DiskLruCache", ioe)
                null
            }

            if (diskCache != null) {
                Logger.i("DiskLRUCache created successfully")
            }
        }
    }

    override fun close() {
        diskCache?.close()
    }
}
