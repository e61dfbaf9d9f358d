package com.draratix.android.sdk.utility

/** The outcome of downloading a media asset into the disk cache. */
sealed class DownloadResult {

    /**
     * The asset is in the disk cache.
     *
     * @param contentLength its size on disk in bytes.
     * @param isPlayable false when the stored file cannot be read as media.
     */
    data class Success(val contentLength: Long, val isPlayable: Boolean) : DownloadResult()

    /**
     * The download failed.
     *
     * @param shouldRemove true when a partly written entry was left in the disk cache.
     */
    data class Failure(val shouldRemove: Boolean) : DownloadResult()
}
