// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): one measured ad session.
package com.iab.omid.library.jungroup.adsession;

import android.view.View;

/**
 * OMID's AdSession also has finish, registerAdView and createAdSession.
 */
public abstract class AdSession {
    /** Starts the session. */
    public abstract void a();

    /** Registers a friendly obstruction: a view over the ad that does not count against its visibility. */
    public abstract void a(View obstruction, g purpose);
}
