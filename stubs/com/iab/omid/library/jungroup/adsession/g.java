// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the purpose of a friendly obstruction.
package com.iab.omid.library.jungroup.adsession;

public enum g {
    VIDEO_CONTROLS,
    CLOSE_AD,
    NOT_VISIBLE,
    OTHER
}
