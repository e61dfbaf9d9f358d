/*
 * Contract for a video controller that adds to ControllerCallbacks and Lifecycle the queries
 * (ready, muted, finished, title, viewing id, url), control-visibility commands, permission
 * responses and lifecycle callbacks an implementer must supply. Only onBackPressed and the four
 * view hooks at the end have default bodies, and all of those are empty.
 */
package com.draratix.android.sdk.fullscreen;

import com.draratix.android.sdk.core.ControllerCallbacks;
import com.draratix.android.sdk.core.Lifecycle;

import com.draratix.android.sdk.utility.PermissionResult;

import java.util.ArrayList;

public interface VideoControllerListener extends ControllerCallbacks, Lifecycle {
    void setDimensions(int width, int height);

    /**
     * Delivers a batch of results for one request, identified by requestId.
     */
    void sendPermissionResponse(ArrayList<PermissionResult> permissionResults, int requestId);

    void setControlsVisible(final boolean visible);

    void reportUnknownError(String message);

    boolean isReady();

    void setStatus(String url);

    boolean isMuted();

    boolean isFinished();

    String getTitle();

    String getViewingId();

    void showControls();

    void hideControls();

    default void onBackPressed() {}

    void dismiss();

    void onPause();

    void onResume();

    void onDestroy();
    
    void onStop(); 

    String getUrl();

    void refresh();

    // Optional hooks that do nothing by default.
    default void onShown() {}

    default void onHidden() {}

    default void onAttached() {}

    default void onDetached() {}
}
