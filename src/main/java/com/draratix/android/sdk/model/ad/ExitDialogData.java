package com.draratix.android.sdk.model.ad;

/**
 * The texts of the dialog asking whether to leave an offer.
 */
public final class ExitDialogData {
    public final String message;
    public final String exitButtonText;
    public final String continueButtonText;

    public ExitDialogData(String message, String exitButtonText, String continueButtonText) {
        a.f.b.m.d(message, "message");
        a.f.b.m.d(exitButtonText, "exitButtonText");
        a.f.b.m.d(continueButtonText, "continueButtonText");
        this.message = message;
        this.exitButtonText = exitButtonText;
        this.continueButtonText = continueButtonText;
    }
}
