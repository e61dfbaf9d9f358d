// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the kind of ad content measured.
package com.iab.omid.library.jungroup.adsession;

public enum AdSessionContextType {
    /**
     * OMID also has JAVASCRIPT.
     */
    HTML, NATIVE
}
