/*
 * Keeps file values under string keys with a size cap and mirrors every change in an append-only
 * journal, so the state can be rebuilt on reopen. open replays the journal through readJournal and
 * processJournal. A write goes through edit, then Editor.newOutputStream into key.0.tmp, then
 * completeEdit, which renames the file to key.0, logs CLEAN or REMOVE, evicts with trimToSize and
 * compacts through rebuildJournal once redundant lines pile up. lruEntries, size, redundantOpCount
 * and journalWriter are shared by all of these and guarded by the cache's monitor, which Editor
 * also locks. Every edit must end in completeEdit or abort, and snapshots must be closed to
 * release their streams.
 */
package com.draratix.android.sdk.utility;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.regex.Pattern;

/**
 * A cache of files in one directory, each entry a string key and one value file ({@code <key>.0}),
 * kept to {@link #maxSize} bytes by evicting the least recently used entries.
 *
 * <p>A journal file in the directory records every change: {@code DIRTY key} when an edit starts,
 * {@code CLEAN key length} when it is committed, {@code REMOVE key} when an entry is aborted or
 * removed and {@code READ key} when it is read. Opening the cache again replays the journal, so the
 * entries and their order survive closing and reopening; edits left unfinished are discarded.
 */
public final class DiskLruCache implements Closeable {
    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TEMP = "journal.tmp";
    /**
     * The journal's first four lines are MAGIC, VERSION, VALUE_COUNT and a blank line; readJournal
     * rejects any other header, and open then wipes the directory.
     */
    static final String MAGIC = "com.draratix.DiskLruCache";
    static final String VERSION = "1";
    /**
     * With one value per entry, every per-index loop runs once for index 0, and a CLEAN line has
     * exactly three fields.
     */
    static final int VALUE_COUNT = 1;
    /** Size limit of a cache opened with {@link #open(File)}. */
    static final long DEFAULT_MAX_SIZE = 100L * 1024 * 1024;
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    /**
     * Compaction needs both bounds: with 50 entries it starts at 2000 redundant lines, and with
     * 5000 entries at 5000.
     */
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;
    /**
     * Keys become file names and space-separated journal fields, so spaces and dots are excluded;
     * a 32-character lower-case hex MD5 string fits.
     */
    private static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[a-z0-9_-]{1,120}");

    /** The directory holding the journal and the value files. */
    public final File directory;
    private final File journalFile;
    /**
     * rebuildJournal writes here first and then renames over the journal, so a crash mid-rebuild
     * leaves the previous journal in place.
     */
    private final File journalFileTmp;
    /** The most bytes the values may take; beyond it the least recently used entries are evicted. */
    public long maxSize;
    /** The bytes the committed values take now. */
    public long size = 0;
    /** Appends to the journal; null once the cache is closed. */
    public Writer journalWriter;
    /** The entries in access order, least recently used first. */
    public final LinkedHashMap<String, Entry> lruEntries = new LinkedHashMap<>(0, 0.75f, true);
    /** Whether committing an edit evicts entries down to {@link #maxSize}. */
    public boolean trimEnabled = true;
    /** Journal lines that no longer describe the current state; the journal is rebuilt past a threshold. */
    private int redundantOpCount;

    private DiskLruCache(File directory, long maxSize) {
        this.directory = directory;
        this.maxSize = maxSize;
        this.journalFile = new File(directory, JOURNAL_FILE);
        this.journalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
    }

    /**
     * Opens the cache in {@code directory}, creating it when needed. An existing journal is replayed;
     * a corrupt one makes the directory's contents be deleted and a new cache be started.
     */
    public static DiskLruCache open(File directory) throws IOException {
        // Every opened cache starts at DEFAULT_MAX_SIZE; a different limit has to be set through
        // the public maxSize field afterwards.
        DiskLruCache cache = new DiskLruCache(directory, DEFAULT_MAX_SIZE);
        if (cache.journalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                // The writer opens in append mode so new lines follow the replayed history.
                cache.journalWriter = new BufferedWriter(new OutputStreamWriter(
                        new FileOutputStream(cache.journalFile, true), StandardCharsets.US_ASCII));
                return cache;
            } catch (IOException journalIsCorrupt) {
                Logger.w("DiskLruCache " + directory + " is corrupt: " + journalIsCorrupt.getMessage() + ", removing");
                cache.close();
                // Without a usable journal no value file's state is known, so every file is
                // deleted, and below a fresh cache starts with a journal holding only the header.
                FileUtils.deleteContents(directory);
            }
        }
        directory.mkdirs();
        cache = new DiskLruCache(directory, DEFAULT_MAX_SIZE);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                new FileInputStream(journalFile), StandardCharsets.US_ASCII))) {
            String magic = reader.readLine();
            String version = reader.readLine();
            String valueCount = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION.equals(version)
                    || !Integer.toString(VALUE_COUNT).equals(valueCount) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + valueCount + ", " + blank + "]");
            }
            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lineCount++;
            }
            // Each surviving entry accounts for one line and the rest are redundant; for example,
            // 10 lines leaving 3 entries give 7.
            redundantOpCount = lineCount - lruEntries.size();
        }
    }

    private void readJournalLine(String line) throws IOException {
        // Fields are split on single spaces: CLEAN abc 1024 gives three parts, while CLEAN abc
        // with no length matches no branch and throws.
        String[] parts = line.split(" ");
        if (parts.length < 2) {
            throw new IOException("unexpected journal line: " + line);
        }
        String key = parts[1];
        // A REMOVE line drops the entry with no further checks, so a later line for the same key
        // starts a new entry.
        if (parts[0].equals(REMOVE) && parts.length == 2) {
            lruEntries.remove(key);
            return;
        }
        // lruEntries keeps access order, so this lookup moves the key to the most recent end;
        // replaying READ lines therefore restores recency.
        Entry entry = lruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        }
        if (parts[0].equals(CLEAN) && parts.length == 2 + VALUE_COUNT) {
            entry.readable = true;
            // A CLEAN line after DIRTY marks that edit as finished, so processJournal keeps the
            // entry.
            entry.currentEditor = null;
            try {
                for (int i = 0; i < VALUE_COUNT; i++) {
                    entry.lengths[i] = Long.parseLong(parts[2 + i]);
                }
            } catch (NumberFormatException e) {
                throw new IOException("unexpected journal line: " + line);
            }
        } else if (parts[0].equals(DIRTY) && parts.length == 2) {
            // The editor created here only marks an edit whose outcome was never logged.
            entry.currentEditor = new Editor(this, entry);
        } else if (!(parts[0].equals(READ) && parts.length == 2)) {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /** Sums the sizes of the committed entries and deletes what unfinished edits left behind. */
    private void processJournal() throws IOException {
        // A temp journal left by an interrupted rebuild is discarded, because the real journal has
        // already been read.
        deleteIfExists(journalFileTmp);
        // The loop iterates over a copy because unfinished entries are removed from the map inside
        // it.
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor == null) {
                for (int i = 0; i < VALUE_COUNT; i++) {
                    size += entry.lengths[i];
                }
            } else {
                entry.currentEditor = null;
                for (int i = 0; i < VALUE_COUNT; i++) {
                    // The committed file is deleted too: DIRTY abc after CLEAN abc 1024 drops abc
                    // entirely instead of keeping its older value.
                    deleteIfExists(entry.getCleanFile(i));
                    deleteIfExists(entry.getDirtyFile(i));
                }
                lruEntries.remove(entry.key);
            }
        }
    }

    /** Writes a journal holding only the current entries, replacing the old one. */
    private synchronized void rebuildJournal() throws IOException {
        // The append writer is closed first, and a new one on the rebuilt file replaces it at the
        // end.
        if (journalWriter != null) {
            journalWriter.close();
        }
        try (Writer writer = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(journalFileTmp), StandardCharsets.US_ASCII))) {
            writer.write(MAGIC + "\n" + VERSION + "\n" + VALUE_COUNT + "\n\n");
            // Lines follow access order, so replaying the compacted journal gives the same
            // eviction order without any READ lines.
            for (Entry entry : lruEntries.values()) {
                if (entry.currentEditor != null) {
                    // Edits in progress stay DIRTY, so a crash before they finish still discards
                    // them on the next open.
                    writer.write(DIRTY + ' ' + entry.key + '\n');
                } else {
                    // getLengths supplies its own leading space, giving for example CLEAN abc
                    // 1024.
                    writer.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
                }
            }
        }
        if (!journalFileTmp.renameTo(journalFile)) {
            throw new IOException("unable to rename " + journalFileTmp + " to " + journalFile);
        }
        redundantOpCount = 0;
        journalWriter = new BufferedWriter(new OutputStreamWriter(
                new FileOutputStream(journalFile, true), StandardCharsets.US_ASCII));
    }

    private static void deleteIfExists(File file) throws IOException {
        // An absent file is fine; only a failed delete of an existing file throws.
        if (file.exists() && !file.delete()) {
            throw new IOException("failed to delete " + file);
        }
    }

    /**
     * A snapshot of the entry named {@code key}, or null when there is none or it is not readable.
     * The snapshot holds the value's open stream until it is closed.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // A new key is in the map from edit onward but stays unreadable until its first commit, so
        // it reads as absent.
        if (entry == null || !entry.readable) {
            return null;
        }
        InputStream[] ins = new InputStream[VALUE_COUNT];
        try {
            for (int i = 0; i < VALUE_COUNT; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
            return null;
        }
        redundantOpCount++;
        // The line is appended without a flush; a lost READ line only affects recency on replay,
        // not the stored values.
        journalWriter.append(READ + ' ' + key + '\n');
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        // The lengths are copied, so a later commit does not change what this snapshot reports.
        return new Snapshot(key, ins, entry.lengths.clone());
    }

    /** An editor for the entry named {@code key}, or null when another edit of it is in progress. */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // The entry is registered now, so a second edit of the same key gets null until this one
        // completes.
        if (entry == null) {
            entry = new Entry(key);
            lruEntries.put(key, entry);
        } else if (entry.currentEditor != null) {
            return null;
        }
        Editor editor = new Editor(this, entry);
        entry.currentEditor = editor;
        // Flushed at once so that a crash leaves a DIRTY line and the file is not trusted later.
        journalWriter.write(DIRTY + ' ' + key + '\n');
        journalWriter.flush();
        return editor;
    }

    /**
     * Ends the edit of {@code editor}: on success its written value replaces the entry's value,
     * otherwise the written value is dropped (and a new entry is removed). Then the cache is trimmed
     * to {@link #maxSize}.
     */
    public synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.entry;
        // This rejects an editor that has already ended, for example abort called after a
        // completed commit.
        if (entry.currentEditor != editor) {
            throw new IllegalStateException("edit of " + entry.key + " is not in progress");
        }
        // Only a never-committed entry needs the dirty file; a readable entry committed without
        // one keeps its old value and is logged CLEAN again.
        if (success && !entry.readable) {
            // A new entry is only committed with a value written for each index.
            for (int i = 0; i < VALUE_COUNT; i++) {
                if (!entry.getDirtyFile(i).exists()) {
                    success = false;
                    break;
                }
            }
        }
        for (int i = 0; i < VALUE_COUNT; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    if (!dirty.renameTo(clean)) {
                        throw new IOException("unable to rename " + dirty + " to " + clean);
                    }
                    long oldLength = entry.lengths[i];
                    // The committed length is measured from the renamed file, not counted from the
                    // writes.
                    long newLength = clean.length();
                    entry.lengths[i] = newLength;
                    // size moves by the difference: replacing 1000 bytes with 1500 adds 500.
                    size = size - oldLength + newLength;
                }
            } else {
                // A failed or aborted edit deletes only the dirty file, so a readable entry keeps
                // its committed value.
                deleteIfExists(dirty);
            }
        }
        redundantOpCount++;
        entry.currentEditor = null;
        // Readable entries always log CLEAN, even after an abort with unchanged lengths; only a
        // new entry whose edit failed is removed.
        if (entry.readable | success) {
            entry.readable = true;
            journalWriter.write(CLEAN + ' ' + entry.key + entry.getLengths() + '\n');
        } else {
            lruEntries.remove(entry.key);
            journalWriter.write(REMOVE + ' ' + entry.key + '\n');
        }
        journalWriter.flush();
        // Eviction runs after the commit is logged, so the new value's bytes already count against
        // maxSize and may evict other entries, or this one if it alone exceeds the cap.
        trimToSize();
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
    }

    private boolean journalRebuildRequired() {
        return redundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && redundantOpCount >= lruEntries.size();
    }

    /**
     * Removes the entry named {@code key} and its value file. False when there is no such entry or
     * it is being edited.
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = lruEntries.get(key);
        // An entry in the middle of an edit cannot be removed until that edit completes.
        if (entry == null || entry.currentEditor != null) {
            return false;
        }
        for (int i = 0; i < VALUE_COUNT; i++) {
            // Only the committed file is deleted, and its bytes are subtracted from size.
            deleteIfExists(entry.getCleanFile(i));
            size -= entry.lengths[i];
            entry.lengths[i] = 0;
        }
        redundantOpCount++;
        journalWriter.append(REMOVE + ' ' + key + '\n');
        lruEntries.remove(key);
        if (journalRebuildRequired()) {
            rebuildJournal();
        }
        return true;
    }

    /** Evicts least recently used entries until the values fit in {@link #maxSize}. */
    private void trimToSize() throws IOException {
        // With trimming off, size may grow past maxSize, and only explicit remove calls then free
        // space.
        if (!trimEnabled) {
            return;
        }
        // Keys are copied because remove changes the map, and iteration starts at the least
        // recently used.
        for (String key : new ArrayList<>(lruEntries.keySet())) {
            if (size <= maxSize) {
                break;
            }
            // remove returns false for entries being edited, so they are skipped and their bytes
            // stay counted.
            remove(key);
        }
    }

    private void checkNotClosed() {
        // A null writer is the closed state, which close sets.
        if (journalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    private static void validateKey(String key) {
        if (!LEGAL_KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys must match regex [a-z0-9_-]{1,120}: \"" + key + "\"");
        }
    }

    /** Aborts unfinished edits, trims, and closes the journal. The entries stay on disk. */
    @Override
    public synchronized void close() throws IOException {
        // A second close returns at once.
        if (journalWriter == null) {
            return;
        }
        for (Entry entry : new ArrayList<>(lruEntries.values())) {
            if (entry.currentEditor != null) {
                // abort goes through completeEdit, so new entries are removed and readable ones
                // keep their committed value before the writer is closed.
                entry.currentEditor.abort();
            }
        }
        trimToSize();
        journalWriter.close();
        journalWriter = null;
    }

    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
                // nothing to do for a stream that is being dropped
            }
        }
    }

    /** The value of an entry as it was when read: its open stream and its length. */
    public final class Snapshot implements Closeable {
        public final String key;
        private final InputStream[] ins;
        /** The length of the value in bytes, one per value index. */
        public final long[] lengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            this.key = key;
            this.ins = ins;
            this.lengths = lengths;
        }

        /**
         * Closing is up to the holder; until then the value's file stream stays open.
         */
        @Override
        public void close() {
            for (InputStream in : ins) {
                closeQuietly(in);
            }
        }
    }

    /** Writes the value of one entry; ended with {@link DiskLruCache#completeEdit} or {@link #abort}. */
    public static final class Editor {
        public final DiskLruCache diskCache;
        public final Entry entry;
        /** Set when writing the value failed; such an edit must not be committed. */
        public boolean hasErrors;

        private Editor(DiskLruCache diskCache, Entry entry) {
            this.diskCache = diskCache;
            this.entry = entry;
        }

        /** A stream that writes the new value; write errors set {@link #hasErrors} instead of throwing. */
        public OutputStream newOutputStream() {
            // This locks the cache itself, the same monitor its synchronized methods use, so it
            // cannot race completeEdit.
            synchronized (diskCache) {
                if (entry.currentEditor != this) {
                    throw new IllegalStateException("edit of " + entry.key + " is not in progress");
                }
                // The index is always 0, matching the one value per entry.
                File dirtyFile = entry.getDirtyFile(0);
                FileOutputStream out;
                try {
                    // FileOutputStream truncates the file, so calling this twice in one edit
                    // restarts the value.
                    out = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e) {
                    // The directory may have been deleted under the cache.
                    diskCache.directory.mkdirs();
                    try {
                        out = new FileOutputStream(dirtyFile);
                    } catch (FileNotFoundException e2) {
                        hasErrors = true;
                        // Bytes are discarded and no dirty file exists, so committing a new entry
                        // after this turns into a removal in completeEdit.
                        return new OutputStream() {
                            @Override
                            public void write(int b) {
                                // the value cannot be stored; the edit is marked as failed
                            }
                        };
                    }
                }
                return new FaultHidingOutputStream(out);
            }
        }

        /** Drops what this edit wrote. */
        public void abort() throws IOException {
            diskCache.completeEdit(this, false);
        }

        private final class FaultHidingOutputStream extends FilterOutputStream {
            FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            /**
             * This is overridden because FilterOutputStream's bulk write falls back to one
             * write(int) call per byte.
             */
            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            /**
             * A failed close also sets hasErrors instead of throwing.
             */
            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    hasErrors = true;
                }
            }
        }
    }

    /** One key of the cache, its value lengths and its edit in progress, if any. */
    public final class Entry {
        public final String key;
        /**
         * These are the per-index byte lengths of the committed value; size is their sum over all
         * entries.
         */
        final long[] lengths = new long[VALUE_COUNT];
        /** True once a value has been committed. */
        boolean readable;
        /** The edit in progress, or null. */
        Editor currentEditor;

        private Entry(String key) {
            this.key = key;
        }

        /**
         * Each length gets a leading space, so lengths of {1024} give " 1024".
         */
        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long length : lengths) {
                result.append(' ').append(length);
            }
            return result.toString();
        }

        File getCleanFile(int i) {
            return new File(directory, key + "." + i);
        }

        /**
         * Keys contain no dots, so abc.0 and abc.0.tmp never collide with another key's files or
         * with journal and journal.tmp.
         */
        File getDirtyFile(int i) {
            return new File(directory, key + "." + i + ".tmp");
        }
    }
}
