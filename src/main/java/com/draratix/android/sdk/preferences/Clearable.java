/*
 * Contract for objects that can be cleared with a single clear call.
 */
package com.draratix.android.sdk.preferences;

public interface Clearable {
    void clear();
}
