// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): turns a stream volume into the 0-to-1 volume reported to sessions.
package com.iab.omid.library.pubnativenet.devicevolume;

public final class a_2 {
    public float a(int volume, int maxVolume) {
        if (maxVolume <= 0 || volume <= 0) {
            return 0f;
        }
        return Math.min(1f, volume / (float) maxVolume);
    }
}
