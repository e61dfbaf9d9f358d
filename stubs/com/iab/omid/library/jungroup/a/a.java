// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the SDK activation flag.
package com.iab.omid.library.jungroup.a;

public final class a {
    /** Set once the SDK is activated; sessions can only be created after that. */
    public static boolean a;

    private a() {
    }
}
