// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): who reports a kind of event.
package com.iab.omid.library.jungroup.adsession;

public enum Owner {
    NATIVE, JAVASCRIPT, NONE
}
