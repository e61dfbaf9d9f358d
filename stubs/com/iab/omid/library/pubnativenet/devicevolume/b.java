// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): creates the volume calculator.
package com.iab.omid.library.pubnativenet.devicevolume;

public final class b {
    public a_2 a() {
        return new a_2();
    }
}
