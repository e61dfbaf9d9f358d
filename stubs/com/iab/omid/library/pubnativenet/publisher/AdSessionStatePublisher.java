// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the publisher of a session's state.
package com.iab.omid.library.pubnativenet.publisher;

public final class AdSessionStatePublisher {
    /** The last device volume published, from 0 to 1. */
    public float volume;

    /** Publishes a device volume change. */
    public void a(float volume) {
        this.volume = volume;
    }
}
