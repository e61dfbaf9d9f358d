/*
 * Disk cache of streams keyed by string, with suspend operations to add, check, measure, locate
 * and remove entries and to clear everything.
 */
package com.draratix.android.sdk.preload2;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

import kotlin.Unit;
import kotlin.coroutines.Continuation;

public interface DiskLruCacheHelper extends Closeable {
    Object initialize(Continuation<? super Unit> continuation);

    Object containsKeyDiskCache(String key, Continuation<? super Boolean> continuation);

    Object getLength(String key, Continuation<? super Long> continuation);

    /**
     * Does not suspend, unlike the per-key getLength.
     */
    long getSize();

    /**
     * GetFilePathDiskCacheBlock builds this path as <filesDir>/draratix_cache/<key>.0.
     */
    Object getFilePathDiskCache(Context context, String key, Continuation<? super String> continuation);

    Object clearAllCache(Continuation<? super Boolean> continuation);

    Object removeFromDiskCache(String key, Continuation<? super Boolean> continuation);

    Object putToDiskCache(String key, InputStream inputStream, Continuation<? super Boolean> continuation);
}
