/*
 * Carries the three texts of the leave-offer dialog as immutable fields; the constructor rejects a
 * null for any of them, so a built instance always has all three.
 */
package com.draratix.android.sdk.model.ad;

import kotlin.jvm.internal.Intrinsics;

/**
 * The texts of the dialog asking whether to leave an offer.
 */
public final class ExitDialogData {
    public final String message;
    public final String exitButtonText;
    public final String continueButtonText;

    public ExitDialogData(String message, String exitButtonText, String continueButtonText) {
        Intrinsics.checkNotNullParameter(message, "message");
        Intrinsics.checkNotNullParameter(exitButtonText, "exitButtonText");
        Intrinsics.checkNotNullParameter(continueButtonText, "continueButtonText");
        this.message = message;
        this.exitButtonText = exitButtonText;
        this.continueButtonText = continueButtonText;
    }
}
