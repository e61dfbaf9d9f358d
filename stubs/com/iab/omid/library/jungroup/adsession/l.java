// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the ad session implementation (ad view, obstructions, state publisher, started/finished flags).
package com.iab.omid.library.jungroup.adsession;

import android.content.Context;
import android.view.View;
import android.webkit.WebView;

import com.iab.omid.library.jungroup.publisher.AdSessionStatePublisher;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public final class l extends AdSession {
    /** Number of sessions created so far. */
    public static int k;

    public final AdSessionConfiguration configuration;
    public final AdSessionContext context;
    /** The ad view. */
    public WeakReference<View> d = new WeakReference<>(null);
    /** The registered friendly obstructions. */
    public final List<com.iab.omid.library.jungroup.b.c> c = new ArrayList<>();
    /** Publishes this session's events; null once the session is finished. */
    public AdSessionStatePublisher e;
    public boolean started;
    /** Set once the session is finished. */
    public boolean g_3;

    public l(AdSessionConfiguration configuration, AdSessionContext context) {
        this.configuration = configuration;
        this.context = context;
        // Always wraps context.webView; OMID gives NATIVE contexts a publisher that loads the OMID
        // script itself.
        this.e = new AdSessionStatePublisher(context.webView);
        k++;
        com.iab.omid.library.jungroup.b.a_2.c.a.add(this);
    }

    /** Sets the ad view. */
    public void a(View adView) {
        // No checks; OMID's registerAdView ignores a finished session and rejects a null view.
        d = new WeakReference<>(adView);
    }

    @Override
    public void a() {
        if (started || g_3) {
            return;
        }
        started = true;
        com.iab.omid.library.jungroup.b.a_2 registry = com.iab.omid.library.jungroup.b.a_2.c;
        boolean first = registry.b.isEmpty();
        registry.b.add(this);
        if (first) {
            // The first active session starts the shared measurement state.
            View adView = d.get();
            WebView webView = context.webView;
            Context appContext = adView != null ? adView.getContext() : webView != null ? webView.getContext() : null;
            com.iab.omid.library.jungroup.b.b state = com.iab.omid.library.jungroup.b.b.d;
            state.a = true;
            state.b_3 = true;
            state.c = appContext;
            if (appContext != null) {
                com.iab.omid.library.jungroup.b.g.a().register(appContext);
            }
            com.iab.omid.library.jungroup.walking.b.h.start();
        }
        e.a("sessionStart");
    }

    @Override
    public void a(View obstruction, g purpose) {
        if (g_3) {
            return;
        }
        com.iab.omid.library.jungroup.d.d.a("FriendlyObstruction is null", obstruction);
        for (com.iab.omid.library.jungroup.b.c registered : c) {
            if (registered.a.get() == obstruction) {
                return;
            }
        }
        c.add(new com.iab.omid.library.jungroup.b.c(obstruction, purpose));
    }
}
