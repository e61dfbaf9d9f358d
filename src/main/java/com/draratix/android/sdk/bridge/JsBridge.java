/*
 * Declares an empty interface with no members; JsBridgeImpl implements it.
 */
package com.draratix.android.sdk.bridge;

public interface JsBridge {

}
