package com.draratix.android.sdk.preload2;

import android.content.Context;

import java.io.Closeable;
import java.io.InputStream;

/**
 * Closeable and keyed by string. getSize is the only query that answers directly, without taking a
 * continuation argument.
 */
public interface DiskLruCacheHelper extends Closeable {
    Object clear(a.c.d<? super a.v> continuation);

    Object exists(String key, a.c.d<? super Boolean> continuation);

    Object getEntrySize(String key, a.c.d<? super Long> continuation);

    long getSize();

    Object initialize(Context context, String key, a.c.d continuation);

    Object isInitialized(a.c.d<? super Boolean> continuation);

    Object remove(String key, a.c.d<? super Boolean> continuation);

    Object write(String key, InputStream inputStream, a.c.d<? super Boolean> continuation);
}
