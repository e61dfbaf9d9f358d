// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the tree walker that looks at the active sessions' ad views once measurement starts.
package com.iab.omid.library.jungroup.walking;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

import com.iab.omid.library.jungroup.adsession.l;

import java.util.ArrayList;
import java.util.List;

public final class b {
    private static final long INTERVAL_MS = 200;
    public static final b h = new b();
    /** Handler that runs the walks; null while stopped. */
    public static Handler j;
    /** Handler on the main thread. */
    public static final Handler i = new Handler(Looper.getMainLooper());
    /** One walk over the active sessions' ad views, run shortly after the walker starts. */
    public static final Runnable l = new Runnable() {
        @Override
        public void run() {
            h.walk();
        }
    };
    /** The ad views seen on the last walk. */
    public final List<View> a = new ArrayList<>();
    /** Walks done since the walker was last reset. */
    public int walks;

    private b() {
    }

    public void start() {
        if (j == null) {
            j = new Handler(Looper.getMainLooper());
            j.postDelayed(l, INTERVAL_MS);
        }
    }

    void walk() {
        a.clear();
        for (l session : new ArrayList<>(com.iab.omid.library.jungroup.b.a_2.c.b)) {
            View adView = session.d.get();
            if (adView != null) {
                a.add(adView);
            }
        }
        walks++;
    }
}
