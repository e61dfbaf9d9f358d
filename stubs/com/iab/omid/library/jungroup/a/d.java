// Stands in for the Open Measurement SDK (com.iab.omid.library.jungroup): the observer of the device volume setting.
package com.iab.omid.library.jungroup.a;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

public final class d extends ContentObserver {
    public final Context a;
    /** The last volume seen, from 0 to 1. */
    public float b;

    public d(Handler handler, Context context) {
        super(handler);
        this.a = context;
    }

    @Override
    public void onChange(boolean selfChange) {
        AudioManager audioManager = (AudioManager) a.getSystemService(Context.AUDIO_SERVICE);
        int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        b = max > 0 ? audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) / (float) max : 0f;
    }
}
