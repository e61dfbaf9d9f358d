/*
 * Operations on preloaded ad views keyed by a string id: set flags, state, layout and size, fetch
 * the WebViewContainer, and cancel, dispose, discard or flush the view.
 */
package com.draratix.android.sdk.preload2;

import com.draratix.android.sdk.webview.WebViewContainer;

public interface PreloadBridge {
    boolean isBusy() throws InterruptedException;

    void reset();

    void setAdFlag(String id, String name, boolean value);

    void setAdState(String id, String state);

    void updateAdLayout(String id, int width, int height, Float factor, Boolean flag, Integer first, Integer second);

    void updateSize(String id, int width, int height, Boolean flag);

    void cancel(String id);

    void dispose(String id);

    WebViewContainer getView(String id);

    void discard(String id);

    void flush(String id);
}
