/*
 * Default behaviour shared by measurement session types: implementers supply getAdSession,
 * startAdSession and cleanUp, and the default methods act on the library session that getAdSession
 * returns. The attach and obstruction defaults do nothing when it returns null, and most defaults
 * stop once the session's g_3 flag is set, which finishSession sets, so calls after finishing have
 * no effect. finishSession also removes the session from the library registry and, when that
 * leaves no active session, resets the registry's shared state. cleanUp runs at the end of every
 * finishSession call.
 */
package com.draratix.android.sdk.openmeasurement;

import kotlin.jvm.internal.Intrinsics;

import android.os.Handler;
import android.view.View;

import com.draratix.android.sdk.events.ViewingEventListener;
import com.draratix.android.sdk.utility.Logger;

import com.iab.omid.library.jungroup.adsession.l;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.json.JSONException;

public interface OmAdSession {
    default ViewingEventListener createAdEvents(float volume) {
        // The default returns a new DefaultAdEvents for every call, whatever the session state.
        return new DefaultAdEvents();
    }

    /**
     * May return null, and the default methods then skip their library calls; several cast a
     * non-null result to l, so it must be of that type.
     */
    com.iab.omid.library.jungroup.adsession.AdSession getAdSession();

    /**
     * Implementations may throw JSONException, which DefaultOpenMeasurementController catches when
     * starting a session.
     */
    void startAdSession(View view) throws JSONException;

    // Registers the ad view with this session and detaches it from any other session holding it.
    default void attachAdView(View adView) {
        Intrinsics.checkNotNullParameter(adView, "adView");
        com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
        if (adSession != null) {
            l session = (l) adSession;
            if (!session.g_3) {
                com.iab.omid.library.jungroup.d.d.a("AdView is null", adView);
                // Attaching the view that is already attached changes nothing; only a different
                // view triggers the reassignment and the scan below.
                if ((View) session.d.get() != adView) {
                    session.a(adView);
                    session.e.d();
                    // Example: sessions A and B, with B holding view V; attaching V to A points A
                    // at V and clears B's reference, so V ends up held by one session.
                    Collection collection = Collections.unmodifiableCollection(com.iab.omid.library.jungroup.b.a_2.c.a);
                    if (collection != null && !collection.isEmpty()) {
                        for (l other : (Collection<l>) collection) {
                            // Views are compared by identity, not equals.
                            if (other != session && (View) other.d.get() == adView) {
                                other.d.clear();
                            }
                        }
                    }
                }
            }
        }
    }

    default void finishSession() {
        com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
        if (adSession != null) {
            l session = (l) adSession;
            if (!session.g_3) {
                // The view and the obstructions are released before the flag is set, so later
                // attach or obstruction calls stop at the flag.
                session.d.clear();
                if (!session.g_3) {
                    session.c.clear();
                }
                session.g_3 = true;
                com.iab.omid.library.jungroup.b.f.a(session.e.c(), "finishSession");
                com.iab.omid.library.jungroup.b.a_2 registry = com.iab.omid.library.jungroup.b.a_2.c;
                // Read before the removals, so teardown runs only when the count goes from at
                // least one active session to none. Example: b holds just this session, so the
                // size goes from 1 to 0 and teardown runs; with two sessions it drops to 1 and
                // nothing is torn down; if b was already empty, nothing is torn down either.
                boolean hadActiveSessions = registry.b.size() > 0;
                registry.a.remove(session);
                registry.b.remove(session);
                if (hadActiveSessions && registry.b.size() <= 0) {
                    // No active sessions remain: tear down the shared measurement state.
                    com.iab.omid.library.jungroup.b.g manager = com.iab.omid.library.jungroup.b.g.a();
                    com.iab.omid.library.jungroup.walking.b walker = com.iab.omid.library.jungroup.walking.b.h;
                    Handler handler = com.iab.omid.library.jungroup.walking.b.j;
                    // Pending posts of l are removed from handler j, which is then nulled; a later
                    // teardown finds it null and skips this step.
                    if (handler != null) {
                        handler.removeCallbacks(com.iab.omid.library.jungroup.walking.b.l);
                        com.iab.omid.library.jungroup.walking.b.j = null;
                    }
                    walker.a.clear();
                    com.iab.omid.library.jungroup.walking.b.i.post(new com.iab.omid.library.jungroup.walking.a_2(walker));
                    com.iab.omid.library.jungroup.b.b state = com.iab.omid.library.jungroup.b.b.d;
                    state.a = false;
                    state.b_3 = false;
                    state.c = null;
                    com.iab.omid.library.jungroup.a.d observer = manager.d;
                    // Unregistering stops this observer from receiving content change callbacks
                    // until something registers it again.
                    observer.a.getContentResolver().unregisterContentObserver(observer);
                }
                session.e.b();
                // e is nulled here; attachAdView also uses e, but it stops at the flag first, so
                // it never reaches the null.
                session.e = null;
            }
        }
        // Runs whether or not a session existed or had already finished, so implementers' cleanUp
        // must allow repeated calls.
        cleanUp();
    }

    default void registerObstruction(View obstructionView, com.iab.omid.library.jungroup.adsession.g purpose) {
        Intrinsics.checkNotNullParameter(obstructionView, "friendlyObstruction");
        Intrinsics.checkNotNullParameter(purpose, "purpose");
        try {
            com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
            if (adSession != null) {
                // There is no flag check here, unlike the other obstruction methods; any
                // IllegalArgumentException from the library is logged, not thrown.
                adSession.a(obstructionView, purpose);
            }
        } catch (IllegalArgumentException e) {
            Logger.e("Error registering obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    default void removeAllObstructions() {
        com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
        if (adSession != null) {
            l session = (l) adSession;
            if (!session.g_3) {
                // Clears the whole obstruction list; once finished, the flag makes this a no-op.
                session.c.clear();
            }
        }
    }

    default void removeObstruction(View obstructionView) {
        Intrinsics.checkNotNullParameter(obstructionView, "friendlyObstruction");
        try {
            com.iab.omid.library.jungroup.adsession.AdSession adSession = getAdSession();
            if (adSession != null) {
                l session = (l) adSession;
                if (!session.g_3) {
                    // Linear search by identity for the first entry whose reference holds this
                    // view. Example: with entries for views X and Y, removing Y leaves X, and
                    // removing an unregistered view Z finds nothing and changes nothing.
                    Iterator iterator = session.c.iterator();
                    com.iab.omid.library.jungroup.b.c obstruction;
                    do {
                        if (!iterator.hasNext()) {
                            // Setting null when the list runs out tells "no match" apart from the
                            // last entry examined.
                            obstruction = null;
                            break;
                        }
                        obstruction = (com.iab.omid.library.jungroup.b.c) iterator.next();
                    } while (obstruction.a.get() != obstructionView);
                    if (obstruction != null) {
                        session.c.remove(obstruction);
                    }
                    // Returns here whether or not a match was removed; only a missing or finished
                    // session reaches the end of the try.
                    return;
                }
            }
        } catch (IllegalArgumentException e) {
            Logger.e("Error removing registered obstruction with error msg - " + e.getLocalizedMessage());
        }
    }

    /**
     * Hook that finishSession runs after finishing the library session, including when there was
     * none.
     */
    void cleanUp();

    /**
     * Returned by the default createAdEvents; it declares no members of its own.
     */
    public static final class DefaultAdEvents implements ViewingEventListener {
    }
}
