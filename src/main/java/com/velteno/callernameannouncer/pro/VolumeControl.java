/*
 * Each of three setup methods binds one seek bar to one AudioManager stream. A bar's range is the
 * stream's maximum volume, and its start is the stream's current volume. The three methods run in
 * turn and reassign the shared volumeSeekbar and audioManager fields, so afterwards volumeSeekbar
 * refers to the notification bar. Each method also calls setVolumeControlStream, and only the last
 * call, for notifications, stays in effect.
 */
package com.velteno.callernameannouncer.pro;

import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.NativeExpressAdView;

import common.Moreapp.adapter.config.AppUtils;

/**
 * Three seek bars set the ring, media and notification volumes live as they move, with no
 * confirmation step; OK only closes the screen.
 */
public class VolumeControl  extends AppCompatActivity {

    /**
     * Each setup method assigns the same audio system service to this field again, and every
     * listener reads the field when it fires.
     */
    private AudioManager audioManager = null;
    /**
     * Each setup method points this field at its own bar in turn; the listeners write through
     * their own streams and never read it.
     */
    private SeekBar volumeSeekbar = null;
    Button btnOK;
    AdView adView;

    private AdRequest adrequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.volumecontrol);
        // The ad loads before the seek bars are set up.
        ads_initilization();
        btnOK = (Button)findViewById(R.id.okbtn);

        // Order matters here: the last setVolumeControlStream call, the one in
        // NotificationControls, decides which stream the hardware volume keys adjust while this
        // screen is in front.
        RingToneControls();
        MediaControls();
        NotificationControls();

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    /**
     * The ad's visibility is set from the ad check right away and set again when a load callback
     * arrives; a failed load hides the ad whatever the check says.
     */
    private void ads_initilization() {
        final NativeExpressAdView native_medium_ad = (NativeExpressAdView)findViewById(R.id.native_medium_adview);
        native_medium_ad.loadAd(new AdRequest.Builder().build());
        if(AppUtils.isBannerAdsNeedToShow(VolumeControl.this))
            native_medium_ad.setVisibility(View.VISIBLE);
        else
            native_medium_ad.setVisibility(View.GONE);
        native_medium_ad.setAdListener(new AdListener(){

            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                native_medium_ad.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if(AppUtils.isBannerAdsNeedToShow(VolumeControl.this))
                    native_medium_ad.setVisibility(View.VISIBLE);
                else
                    native_medium_ad.setVisibility(View.GONE);
            }
        });
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    private void  RingToneControls(){
        // The later calls in MediaControls and NotificationControls replace this stream choice.
        this.setVolumeControlStream(AudioManager.STREAM_RING);
        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Ringtone);

            audioManager = (AudioManager)
                    getSystemService(Context.AUDIO_SERVICE);
            // The bar counts volume steps: if the ring stream's maximum is 7, the bar runs from 0
            // to 7, and each notch is one step.
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_RING));
            // setProgress runs before the listener is attached, so showing the current volume
            // writes nothing back.
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_RING));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // fromUser is not checked, so any progress change sets the volume.
                            // Flag 0 asks for no volume panel and no sound.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_RING, progress, 0);

                        }
                    });
        } catch (Exception e) {
            // Each setup method has its own try, so a failure here leaves only this bar unwired,
            // and the other streams are still set up.
            e.printStackTrace();
        }

    }


    private void MediaControls(){
        // The alarm stream set here for the volume keys is replaced by the notification stream in
        // the next method.
        this.setVolumeControlStream(AudioManager.STREAM_ALARM);

        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Alarm);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            // The bar keeps its seekBar_Alarm id but reads and writes STREAM_MUSIC, so it moves the
            // media volume.
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_MUSIC));
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_MUSIC));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // Moving this bar changes the media volume at once, with no
                            // confirmation.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_MUSIC, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void NotificationControls(){
        // This call runs last, so the notification stream is the one the volume keys adjust on
        // this screen.
        this.setVolumeControlStream(AudioManager.STREAM_NOTIFICATION);
        try {
            volumeSeekbar = (SeekBar) findViewById(R.id.seekBar_Notification);

            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            volumeSeekbar.setMax(audioManager
                    .getStreamMaxVolume(AudioManager.STREAM_NOTIFICATION));
            volumeSeekbar.setProgress(audioManager
                    .getStreamVolume(AudioManager.STREAM_NOTIFICATION));

            volumeSeekbar
                    .setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
                        @Override
                        public void onStopTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar seekBar) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar seekBar,
                                                      int progress, boolean fromUser) {
                            // The notification volume is written live, with flag 0 so no volume
                            // panel appears.
                            audioManager.setStreamVolume(
                                    AudioManager.STREAM_NOTIFICATION, progress, 0);
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
