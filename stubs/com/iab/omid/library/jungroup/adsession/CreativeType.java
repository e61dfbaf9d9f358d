// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the kind of creative.
package com.iab.omid.library.jungroup.adsession;

public enum CreativeType {
    /**
     * OMID also has HTML_DISPLAY, NATIVE_DISPLAY and AUDIO.
     */
    DEFINED_BY_JAVASCRIPT, VIDEO
}
