// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): argument and session state checks.
package com.iab.omid.library.jungroup.d;

import com.iab.omid.library.jungroup.adsession.l;

public final class d {
    private d() {
    }

    public static void a(String message, Object value) {
        if (value == null) {
            throw new IllegalArgumentException(message);
        }
    }

    /** The session must be started and not finished. */
    public static void a(l session) {
        if (!session.started) {
            throw new IllegalStateException("AdSession is not started");
        }
        if (session.g_3) {
            throw new IllegalStateException("AdSession is finished");
        }
    }
}
