/*
 * Three consent states with the integer values 0, 1 and 2, which ConsentController sends to
 * scripts.
 */
package com.draratix.android.sdk.consent;

public enum ConsentStatus {
    CONSENT_STATUS_UNKNOWN(0),
    CONSENT_GIVEN(1),
    CONSENT_DECLINED(2);

    private final int value;

    ConsentStatus(int i) {
        this.value = i;
    }

    public final int getValue() {
        return this.value;
    }
}
