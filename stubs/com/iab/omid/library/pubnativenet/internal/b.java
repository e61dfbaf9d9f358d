// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the registry of trackers that run while measurement runs.
package com.iab.omid.library.pubnativenet.internal;

import java.util.ArrayList;
import java.util.List;

public final class b {
    private static final b INSTANCE = new b();
    private final List<h> trackers = new ArrayList<>();
    private boolean running;

    private b() {
    }

    public static b g() {
        return INSTANCE;
    }

    /** Registers a tracker once. */
    public synchronized void a(h tracker) {
        if (!trackers.contains(tracker)) {
            trackers.add(tracker);
        }
    }

    /** Measurement started. */
    public synchronized void e() {
        running = true;
    }

    /** Measurement stopped. */
    public synchronized void f() {
        running = false;
    }
}
