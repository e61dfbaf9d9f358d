// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the integration partner (name and version) that measures the ad.
package com.iab.omid.library.jungroup.adsession;

public final class Partner {
    public final String name;
    public final String version;

    /**
     * OMID uses createPartner, which rejects an empty name or version.
     */
    public Partner(String name, String version) {
        this.name = name;
        this.version = version;
    }
}
