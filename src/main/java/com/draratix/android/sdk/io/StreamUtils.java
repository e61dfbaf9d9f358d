/*
 * Reads an entire InputStream as UTF-8 text and returns it as one String. It closes the reader,
 * and with it the stream, whether reading succeeds or throws.
 */
package com.draratix.android.sdk.io;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.Charset;

import kotlin.io.CloseableKt;
import kotlin.io.TextStreamsKt;
import kotlin.text.Charsets;

public final class StreamUtils {
    public static String readText(InputStream stream) {
        Charset charset = Charsets.UTF_8;
        InputStreamReader streamReader = new InputStreamReader(stream, charset);
        // An InputStreamReader is never a BufferedReader, so this always wraps it in one with an
        // 8192-char buffer.
        Reader reader = (Object) streamReader instanceof BufferedReader ? streamReader : new BufferedReader(streamReader, 8192);
        String result;
        try {
            result = TextStreamsKt.readText(reader);
        } catch(Throwable t) {
            // closeFinally records a close failure as suppressed on t, so the read error is the
            // one that propagates.
            CloseableKt.closeFinally(reader, t);
            throw t;
        }
        CloseableKt.closeFinally(reader, null);
        return result;
    }
}
