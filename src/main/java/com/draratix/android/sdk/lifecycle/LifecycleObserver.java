/*
 * Callback contract that receives lifecycle events as plain strings.
 */
package com.draratix.android.sdk.lifecycle;

public interface LifecycleObserver {
    void onLifecycleEvent(String event);
}
