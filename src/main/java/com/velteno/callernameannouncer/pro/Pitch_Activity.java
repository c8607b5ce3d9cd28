/*
 * Voice settings screen: two seek bars store speech rate and pitch in the "Announce_ON_SMS"
 * preferences that MainActivityNew reads before speaking, a test button speaks with the stored
 * values, and another button opens language selection. Each bar change writes both the derived
 * float and the raw progress, and the raw progress restores the bar positions the next time the
 * screen opens. A native ad starts loading at creation and is shown only when AppUtils says ads
 * are due.
 */
package com.velteno.callernameannouncer.pro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.NativeExpressAdView;

import common.Moreapp.adapter.config.AppUtils;

public class Pitch_Activity extends AppCompatActivity implements TextToSpeech.OnInitListener, View.OnClickListener {
    Button test_speech, select_language;
    SeekBar speed_seekBar, pitch_seekbar;
    TextToSpeech tts;
    private SharedPreferences sharedPref;
    private SharedPreferences.Editor prefEditor;
    ListView listView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pitch_);
        ads_initilization();
        initilizecomponents();
        // Must be assigned before the setProgress calls below, because a change of progress fires
        // onProgressChanged, which uses sharedPref.
        sharedPref = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);
        // A stored or default progress of 5 maps to rate 1.375 and pitch 1.5 in the listeners.
        speed_seekBar.setProgress(sharedPref.getInt("my_progess_rate", 5));
        pitch_seekbar.setProgress(sharedPref.getInt("my_pitch_progress", 5));
        tts = new TextToSpeech(this, this);
    }

    private void ads_initilization() {
        // Declared final so the ad listener can change its visibility.
        final NativeExpressAdView native_medium_ad = (NativeExpressAdView)findViewById(R.id.native_medium_adview) ;
        AdRequest ad_Request =new AdRequest.Builder().build();
        native_medium_ad.loadAd(ad_Request);
        native_medium_ad.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                super.onAdFailedToLoad(i);
                native_medium_ad.setVisibility(View.GONE);
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                if (AppUtils.isBannerAdsNeedToShow(Pitch_Activity.this))
                {
                    native_medium_ad.setVisibility(View.VISIBLE);
                }else{
                    native_medium_ad.setVisibility(View.GONE);
                }
            }
        });


    }


    private void initilizecomponents() {
        test_speech = (Button) findViewById(R.id.test_speech);
        select_language = (Button) findViewById(R.id.select_language);
        speed_seekBar = (SeekBar) findViewById(R.id.speed_seekBar);
        pitch_seekbar = (SeekBar) findViewById(R.id.pitch_seekbar);
        listView = (ListView) findViewById(R.id.language_listview);
        test_speech.setOnClickListener(this);
        select_language.setOnClickListener(this);
        speed_seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                prefEditor = sharedPref.edit();
                // The rate is (progress + 6) / 8: progress 2 gives 1.0, 5 gives 1.375 and 10 gives
                // 2.0.
                float spech = (float) ((progress + 6) / 8.0);
                prefEditor.putFloat("rate", spech);
                prefEditor.putInt("my_progess_rate", progress);
                // commit writes synchronously, so a test tap right after moving the bar hears the
                // new value.
                prefEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        pitch_seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                prefEditor = sharedPref.edit();
                // The pitch is (progress - 2) / 2: progress 4 gives 1.0, 5 gives 1.5 and 2 gives
                // 0.
                float pitch = (float) ((progress - 2) / 2.0);
                prefEditor.putFloat("pitch", pitch);
                prefEditor.putInt("my_pitch_progress", progress);
                prefEditor.commit();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });

    }

    @Override
    public void onInit(int i) {

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.test_speech:
                // The 1.0 defaults apply only while neither bar has stored a value.
                tts.setSpeechRate(sharedPref.getFloat("rate", (float) 1.0));
                tts.setPitch(sharedPref.getFloat("pitch", (float) 1.0));
                tts.speak("Welcome to Caller Name Announcer Talker application ", TextToSpeech.QUEUE_FLUSH, null);
                break;
            case R.id.select_language:
                startActivity(new Intent(this, SelectLanguage.class));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the speech engine after super.onDestroy.
        tts.shutdown();
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
