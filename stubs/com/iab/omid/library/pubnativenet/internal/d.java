// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the app state tracker; a_2 is its listener for audibility changes.
package com.iab.omid.library.pubnativenet.internal;

public final class d {
    private d() {
    }

    public interface a_2 {
        void a(boolean pause);
    }
}
