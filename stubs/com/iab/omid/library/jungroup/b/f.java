// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): publishes a session notification to a session's event record.
package com.iab.omid.library.jungroup.b;

import java.util.List;

public final class f {
    private f() {
    }

    public static void a(List<String> events, String notification) {
        if (events != null) {
            events.add(notification);
        }
    }
}
