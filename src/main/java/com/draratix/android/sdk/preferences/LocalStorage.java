package com.draratix.android.sdk.preferences;

import kotlin.jvm.internal.Intrinsics;
import kotlin.Lazy;
import kotlin.LazyKt;
import com.draratix.android.sdk.core.js.ScriptEngine;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Provides access to local storage.
 */
public final class LocalStorage {
    /**
     * Every item is stored as a string in the draratix_prefs_internal preferences file.
     */
    public final Lazy preferences;

    /**
     * Returns the item from local storage for the given key.
     */
    public final String getItem(String key) {
        Intrinsics.checkNotNullParameter(key, "key");
        // When ad_id_opted_out has never been set, it reads as "false". Any other missing key
        // returns null.
        if (Intrinsics.areEqual(key, "ad_id_opted_out")) {
            Object value = this.preferences.getValue();
            Intrinsics.checkNotNullExpressionValue(value, "<get-preferences>(...)");
            return ((SharedPreferences) value).getString(key, "false");
        }
        Object value = this.preferences.getValue();
        Intrinsics.checkNotNullExpressionValue(value, "<get-preferences>(...)");
        return ((SharedPreferences) value).getString(key, null);
    }

    /**
     * Sets the local storage value for the given key.
     */
    public final void setItem(String key, String value) {
        Intrinsics.checkNotNullParameter(key, "key");
        Intrinsics.checkNotNullParameter(value, "value");
        // apply() writes to disk in the background, but a getItem call right after it already
        // returns the new value.
        Object sharedPreferences = this.preferences.getValue();
        Intrinsics.checkNotNullExpressionValue(sharedPreferences, "<get-preferences>(...)");
        ((SharedPreferences) sharedPreferences).edit().putString(key, value).apply();
    }

    public LocalStorage(Context appContext, ScriptEngine jsEngine) {
        Intrinsics.checkNotNullParameter(appContext, "appContext");
        Intrinsics.checkNotNullParameter(jsEngine, "jsEngine");
        this.preferences = LazyKt.lazy(new PreferencesProvider(appContext));
        // This exposes the instance to scripts as the global draraTixLocalStorage, so scripts read
        // and write through getItem and setItem.
        jsEngine.setGlobal("draraTixLocalStorage", this);
    }
}
