// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): one registered friendly obstruction.
package com.iab.omid.library.jungroup.b;

import android.view.View;

import com.iab.omid.library.jungroup.adsession.g;

import java.lang.ref.WeakReference;

public final class c {
    /** The obstructing view. */
    public final WeakReference<View> a;
    public final g purpose;

    public c(View view, g purpose) {
        this.a = new WeakReference<>(view);
        this.purpose = purpose;
    }
}
