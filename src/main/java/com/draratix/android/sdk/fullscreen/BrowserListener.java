package com.draratix.android.sdk.fullscreen;

/**
 * An interface describing actions that can be taken by a browser.
 */
public interface BrowserListener {
    /**
     * AdPlayer extends this and TrackingListener, so an AdPlayer has to supply all of these
     * methods.
     */
    void setForwardButtonEnabled(boolean enabled);

    void startCountDownTimer(int duration);

    void showNextButton();

    void skipThankYouPage(boolean skip);

    void loadThankYouPage(String url);

    void setBackButtonEnabled(boolean enabled);

    void loadWebTrafficPage(String url, int index);

    void showFinishButton();

    void pauseCountDownTimer();

    void showWebTrafficHeader(int pageCount);

    void resumeCountDownTimer();
}
