/*
 * Empties a directory depth-first; DiskLruCache.open calls it when a journal cannot be read.
 */
package com.draratix.android.sdk.utility

import java.io.File
import java.io.IOException

/** File helpers of the disk cache. */
object FileUtils {

    /**
     * Deletes everything inside [directory], sub-directories included, and keeps [directory]
     * itself. Throws when [directory] cannot be listed or a file cannot be deleted.
     */
    @JvmStatic
    @Throws(IOException::class)
    fun deleteContents(directory: File) {
        val files = directory.listFiles() ?: throw IOException("not a readable directory: $directory")
        for (file in files) {
            // Sub-directories are emptied first because File.delete fails on a directory that is
            // not empty.
            if (file.isDirectory) {
                deleteContents(file)
            }
            // Deletion stops at the first failure, which leaves the remaining files in place.
            if (!file.delete()) {
                throw IOException("failed to delete file: $file")
            }
        }
    }
}
