package com.draratix.android.sdk.preferences;

import a.f.b.n;

import android.content.Context;

public final class PreferencesProvider extends n implements a.f.a.a_2 {
    public final Context $appContext;

    @Override
    public final Object invoke() {
        // Mode 0 is MODE_PRIVATE, so the file can only be read by this app.
        return this.$appContext.getSharedPreferences("draratix_prefs_internal", 0);
    }

    public PreferencesProvider(Context context) {
        super(0);
        this.$appContext = context;
    }
}
