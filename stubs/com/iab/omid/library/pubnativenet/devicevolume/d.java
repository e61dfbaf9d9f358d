// Stands in for the Open Measurement SDK (com.iab.omid.library.pubnativenet): the observer of the device volume setting.
package com.iab.omid.library.pubnativenet.devicevolume;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;

public final class d extends ContentObserver {
    private final Context context;
    private final AudioManager audioManager;
    private final a_2 calculator;
    private final c listener;
    private float lastVolume = -1f;

    public d(Handler handler, Context context, a_2 calculator, c listener) {
        super(handler);
        this.context = context;
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.calculator = calculator;
        this.listener = listener;
    }

    /** Reports the current volume and starts observing the volume setting. */
    public void c() {
        report();
        context.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, this);
    }

    /** Stops observing. */
    public void d() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        report();
    }

    private void report() {
        float volume = calculator.a(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC),
                audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        if (volume != lastVolume) {
            lastVolume = volume;
            listener.a(volume);
        }
    }
}
