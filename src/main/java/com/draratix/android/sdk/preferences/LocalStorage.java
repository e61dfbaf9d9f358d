package com.draratix.android.sdk.preferences;

import a.f.b.m;
import kotlin.Lazy;
import a.i_2;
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
        m.d(key, "key");
        // When ad_id_opted_out has never been set, it reads as "false". Any other missing key
        // returns null.
        if (m.a((Object) key, (Object) "ad_id_opted_out")) {
            Object value = this.preferences.getValue();
            m.b(value, "<get-preferences>(...)");
            return ((SharedPreferences) value).getString(key, "false");
        }
        Object value2 = this.preferences.getValue();
        m.b(value2, "<get-preferences>(...)");
        return ((SharedPreferences) value2).getString(key, null);
    }

    /**
     * Sets the local storage value for the given key.
     */
    public final void setItem(String key, String value) {
        m.d(key, "key");
        m.d(value, "value");
        // apply() writes to disk in the background, but a getItem call right after it already
        // returns the new value.
        Object value2 = this.preferences.getValue();
        m.b(value2, "<get-preferences>(...)");
        ((SharedPreferences) value2).edit().putString(key, value).apply();
    }

    public LocalStorage(Context appContext, ScriptEngine jsEngine) {
        m.d(appContext, "appContext");
        m.d(jsEngine, "jsEngine");
        this.preferences = i_2.a(new PreferencesProvider(appContext));
        // This exposes the instance to scripts as the global draraTixLocalStorage, so scripts read
        // and write through getItem and setItem.
        jsEngine.setGlobal("draraTixLocalStorage", this);
    }
}
