// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): creates the device volume observer.
package com.iab.omid.library.pubnativenet.devicevolume;

import android.content.Context;
import android.os.Handler;

public final class e {
    public d a(Handler handler, Context context, a_2 calculator, c listener) {
        return new d(handler, context, calculator, listener);
    }
}
