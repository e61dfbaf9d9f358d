// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the publisher that records a session's events.
package com.iab.omid.library.jungroup.publisher;

import android.webkit.WebView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AdSessionStatePublisher {
    /** The events published so far, oldest first. */
    public final List<String> events = Collections.synchronizedList(new ArrayList<String>());
    private final WeakReference<WebView> webView;

    public AdSessionStatePublisher(WebView webView) {
        this.webView = new WeakReference<>(webView);
    }

    /** Publishes an event. */
    public void a(String event) {
        events.add(event);
    }

    /** Releases the web view. */
    public void b() {
        webView.clear();
    }

    /** The event record that session notifications go to. */
    public List<String> c() {
        return events;
    }

    /** The ad view changed. */
    public void d() {
        events.add("adViewChanged");
    }
}
