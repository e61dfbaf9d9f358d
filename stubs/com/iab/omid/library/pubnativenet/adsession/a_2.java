// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): an ad session, as seen by the device volume tracker.
package com.iab.omid.library.pubnativenet.adsession;

import com.iab.omid.library.pubnativenet.publisher.AdSessionStatePublisher;

public class a_2 {
    private final AdSessionStatePublisher adSessionStatePublisher = new AdSessionStatePublisher();

    public AdSessionStatePublisher getAdSessionStatePublisher() {
        return adSessionStatePublisher;
    }
}
