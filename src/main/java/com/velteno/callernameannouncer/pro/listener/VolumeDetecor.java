package com.velteno.callernameannouncer.pro.listener;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

/**
 * Watches the system settings while a service speaks: when a stream volume differs from what it
 * was at the start, the user has pressed a volume key, and the service that registered this
 * observer is stopped, which stops its speech.
 */
public class VolumeDetecor extends ContentObserver {

    private static final int[] STREAMS = {AudioManager.STREAM_MUSIC, AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION};

    private final Context context;
    private final AudioManager audioManager;
    private final int[] startVolumes = new int[STREAMS.length];

    public VolumeDetecor(Context context, Handler handler) {
        super(handler);
        this.context = context;
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        for (int i = 0; i < STREAMS.length; i++) {
            startVolumes[i] = audioManager.getStreamVolume(STREAMS[i]);
        }
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        for (int i = 0; i < STREAMS.length; i++) {
            if (audioManager.getStreamVolume(STREAMS[i]) != startVolumes[i]) {
                context.stopService(new Intent(context, context.getClass()));
                return;
            }
        }
    }
}
