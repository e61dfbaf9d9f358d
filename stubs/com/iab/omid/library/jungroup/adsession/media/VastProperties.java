// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the VAST properties reported when a video ad is loaded.
package com.iab.omid.library.jungroup.adsession.media;

public final class VastProperties {
    public final boolean skippable;
    public final Float skipOffset;

    public VastProperties(boolean skippable, Float skipOffset) {
        this.skippable = skippable;
        this.skipOffset = skipOffset;
    }
}
