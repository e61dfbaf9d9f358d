/*
 * Tests DiskLruCache on a JUnit temporary folder. One test covers eviction of the least recently
 * used entry once the size limit is passed; the other covers entries and removals surviving a
 * close and reopen. The put helper writes a zero-filled value of the given length through edit,
 * newOutputStream and completeEdit.
 */
package com.draratix.android.sdk.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DiskLruCacheTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void trimsToItsSizeEvictingLeastRecentlyUsed() throws IOException {
        DiskLruCache cache = DiskLruCache.open(folder.getRoot());
        cache.maxSize = 12;
        put(cache, "a", 6);
        put(cache, "b", 6);
        // Reading a makes b the least recently used, so adding c (6 + 6 + 6 = 18 > 12) evicts b
        // and leaves a and c at 12.
        cache.get("a").close();
        put(cache, "c", 6);
        assertNull(cache.get("b"));
        assertNotNull(cache.get("a"));
        assertEquals(12, cache.size);
        // There is one ".0" value file per live entry, so b's file is gone from disk too.
        assertEquals(2, folder.getRoot().list((dir, name) -> name.endsWith(".0")).length);
    }

    @Test
    public void keepsEntriesAndJournalAcrossCloseAndOpen() throws IOException {
        File dir = folder.getRoot();
        DiskLruCache cache = DiskLruCache.open(dir);
        put(cache, "a", 5);
        put(cache, "b", 3);
        cache.remove("b");
        cache.close();

        DiskLruCache reopened = DiskLruCache.open(dir);
        assertEquals(5, reopened.size);
        assertEquals(5, reopened.get("a").lengths[0]);
        assertNull(reopened.get("b"));
    }

    private static void put(DiskLruCache cache, String key, int length) throws IOException {
        DiskLruCache.Editor editor = cache.edit(key);
        try (OutputStream out = editor.newOutputStream()) {
            out.write(new byte[length]);
        }
        cache.completeEdit(editor, true);
    }
}
