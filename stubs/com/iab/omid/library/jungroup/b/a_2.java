// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the registry of ad sessions (all created, and the active ones).
package com.iab.omid.library.jungroup.b;

import com.iab.omid.library.jungroup.adsession.l;

import java.util.ArrayList;

public final class a_2 {
    public static final a_2 c = new a_2();
    /** Every session not yet finished. */
    public final ArrayList<l> a = new ArrayList<>();
    /** The started sessions not yet finished. */
    public final ArrayList<l> b = new ArrayList<>();

    private a_2() {
    }
}
