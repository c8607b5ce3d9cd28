package com.velteno.callernameannouncer.pro.services;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.listener.VolumeDetecor;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.Locale;

/**
 * Speaks who is calling, as many times as the call settings say, with the shared voice settings
 * and language. CallReceiver stops it when the call is answered or ends, and VolumeDetecor when a
 * volume key is pressed.
 */
public class CallServices extends Service implements TextToSpeech.OnInitListener {

    /**
     * The caller's contact name; absent for a number that is no contact.
     */
    public static final String EXTRA_CALLER_NAME = "caller_name";

    private SharedPreferences sharedPreferences;
    private TextToSpeech textToSpeech;
    private VolumeDetecor volumeDetecor;
    private String callerName;

    @Override
    public void onCreate() {
        super.onCreate();
        sharedPreferences = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);
        textToSpeech = new TextToSpeech(this, this);
        volumeDetecor = new VolumeDetecor(this, new Handler());
        getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeDetecor);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        callerName = intent.getStringExtra(EXTRA_CALLER_NAME);
        return START_NOT_STICKY;
    }

    /**
     * Speaks once the engine is ready; a times setting that is no number speaks nothing.
     */
    @Override
    public void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            return;
        }
        try {
            textToSpeech.setLanguage(new Locale(sharedPreferences.getString("key1", "eng")));
            textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1));
            textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
            String text = getString(R.string.call_announce, callerName != null ? callerName : getString(R.string.unknown_caller));
            int times = Integer.parseInt(SettingsPreferences.getTimeAnnounceValue(this));
            for (int i = 0; i < times; i++) {
                textToSpeech.speak(text, i == 0 ? TextToSpeech.QUEUE_FLUSH : TextToSpeech.QUEUE_ADD, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        textToSpeech.stop();
        textToSpeech.shutdown();
        getContentResolver().unregisterContentObserver(volumeDetecor);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
