// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the ad lifecycle events (loaded, impression) of a session.
package com.iab.omid.library.jungroup.adsession;

import com.iab.omid.library.jungroup.adsession.media.VastProperties;

public final class AdEvents {
    public final l session;
    public VastProperties loadedProperties;

    private AdEvents(l session) {
        this.session = session;
    }

    public static AdEvents createAdEvents(AdSession adSession) {
        com.iab.omid.library.jungroup.d.d.a("AdSession is null", adSession);
        // Unlike OMID, which refuses a second AdEvents for one session, this stub allows any
        // number.
        return new AdEvents((l) adSession);
    }

    public void loaded(VastProperties properties) {
        com.iab.omid.library.jungroup.d.d.a("VastProperties is null", properties);
        com.iab.omid.library.jungroup.d.d.a(session);
        loadedProperties = properties;
        session.e.a("loaded");
    }

    /** Reports the impression. */
    public void a() {
        com.iab.omid.library.jungroup.d.d.a(session);
        session.e.a("impression");
    }
}
