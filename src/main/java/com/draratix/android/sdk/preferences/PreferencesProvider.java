/*
 * Supplies the SDK's private SharedPreferences file; LocalStorage wraps it in a Kotlin lazy, so
 * invoke runs once, on first access.
 */
package com.draratix.android.sdk.preferences;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

import android.content.Context;

public final class PreferencesProvider extends Lambda implements Function0 {
    public final Context appContext;

    @Override
    public final Object invoke() {
        // MODE_PRIVATE: the file can only be read by this app.
        return this.appContext.getSharedPreferences("draratix_prefs_internal", Context.MODE_PRIVATE);
    }

    public PreferencesProvider(Context context) {
        // Arity zero: invoke takes no arguments.
        super(0);
        this.appContext = context;
    }
}
