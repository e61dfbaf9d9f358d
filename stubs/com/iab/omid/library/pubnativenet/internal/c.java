// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the registry of active ad sessions.
package com.iab.omid.library.pubnativenet.internal;

import com.iab.omid.library.pubnativenet.adsession.a_2;

import java.util.Collection;
import java.util.concurrent.CopyOnWriteArrayList;

public final class c {
    private static final c INSTANCE = new c();
    private final Collection<a_2> activeSessions = new CopyOnWriteArrayList<>();

    private c() {
    }

    public static c c() {
        return INSTANCE;
    }

    /** The active ad sessions. */
    public Collection<a_2> a() {
        return activeSessions;
    }
}
