// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the shared measurement state while sessions are active.
package com.iab.omid.library.jungroup.b;

import android.content.Context;

public final class b {
    public static final b d = new b();
    /** Measuring: at least one session is active. */
    public boolean a;
    /** The app is shown in the foreground. */
    public boolean b_3;
    /** The context measurement runs in. */
    public Context c;

    private b() {
    }
}
