/*
 * A single predicate over an Android Context, so an availability check can be swapped or faked.
 */
package com.draratix.android.sdk.webview;

import android.content.Context;

/**
 * Tells whether something the SDK needs is available in the given context.
 */
public interface ContextCheck {
    boolean isAvailable(Context context);
}
