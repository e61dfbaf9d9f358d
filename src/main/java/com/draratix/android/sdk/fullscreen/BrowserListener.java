package com.draratix.android.sdk.fullscreen;

/**
 * An interface describing actions that can be taken by a browser.
 */
public interface BrowserListener {
    /**
     * AdPlayer extends this and TrackingListener, so an AdPlayer has to supply all of these
     * methods.
     */
    void setCloseable(boolean closeable);

    void setOffset(int offset);

    void onBrowserError();

    void setAutoClose(boolean autoClose);

    void loadUrl(String url);

    void setLoading(boolean loading);

    void openUrlWithDelay(String url, int delay);

    void onClose();

    void onOpen();

    void setDuration(int time);

    void onFinish();
}
