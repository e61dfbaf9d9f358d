// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): when the impression counts.
package com.iab.omid.library.jungroup.adsession;

public enum ImpressionType {
    /**
     * OMID also has LOADED, ONE_PIXEL, VIEWABLE and others.
     */
    DEFINED_BY_JAVASCRIPT, BEGIN_TO_RENDER
}
