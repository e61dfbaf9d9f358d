// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the manager of the device volume observer.
package com.iab.omid.library.jungroup.b;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;

public final class g {
    private static final g INSTANCE = new g();
    /** The volume observer, registered while sessions are active. */
    public com.iab.omid.library.jungroup.a.d d;

    private g() {
    }

    public static g a() {
        return INSTANCE;
    }

    public void register(Context context) {
        d = new com.iab.omid.library.jungroup.a.d(new Handler(Looper.getMainLooper()), context);
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, d);
    }
}
