/*
 * Single-method callback that accepts one value of type T.
 */
package com.draratix.android.sdk.lifecycle;

public interface ValueCallback<T> {

    void accept(T value);
}
