// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the video playback events of a session.
package com.iab.omid.library.jungroup.adsession.media;

import com.iab.omid.library.jungroup.adsession.AdSession;
import com.iab.omid.library.jungroup.adsession.l;

public final class MediaEvents {
    /** The session the events belong to. */
    public final l a;
    public float volume;

    private MediaEvents(l session) {
        this.a = session;
    }

    public static MediaEvents createMediaEvents(AdSession adSession) {
        com.iab.omid.library.jungroup.d.d.a("AdSession is null", adSession);
        return new MediaEvents((l) adSession);
    }

    /** Playback started at the given volume (0 to 1). */
    public void a(float volume) {
        if (volume < 0f || volume > 1f) {
            throw new IllegalArgumentException("Invalid Media volume");
        }
        com.iab.omid.library.jungroup.d.d.a(a);
        this.volume = volume;
        a.e.a("start");
    }

    /** The user interacted with the ad. */
    public void a() {
        com.iab.omid.library.jungroup.d.d.a(a);
        a.e.a("adUserInteraction");
    }
}
