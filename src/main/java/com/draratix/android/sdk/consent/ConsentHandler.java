package com.draratix.android.sdk.consent;

/**
 * This interface defines the methods that are needed to handle the user's consent.
 */
public interface ConsentHandler {
    /**
     * Sets the user's consent status.
     * @param value the given consent status
     */
    void setConsent(ConsentStatus value);

    /**
     * ConsentController creates the script-side HYPRConsentController object here.
     */
    void init();
}
