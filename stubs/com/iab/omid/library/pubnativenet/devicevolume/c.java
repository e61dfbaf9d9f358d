// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the listener for device volume changes.
package com.iab.omid.library.pubnativenet.devicevolume;

public interface c {
    /** The device volume changed, from 0 to 1. */
    void a(float volume);
}
