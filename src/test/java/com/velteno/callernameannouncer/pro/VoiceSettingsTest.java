/*
 * Checks the voice settings screens and that their saved values reach every speaking component:
 * Pitch_Activity's bars and test button, the main screen's test button, Settings' links,
 * SelectLanguage's list, the three announcing services, and VolumeControl's bars. Rate and pitch
 * are read from the private mParams bundle of TextToSpeech, so the check sees what was handed to
 * the engine, not what a screen shows. Preferences persist within a test, so a component built
 * later reads the values an earlier screen saved.
 */
package com.velteno.callernameannouncer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.ListView;
import android.widget.SeekBar;

import com.velteno.callernameannouncer.pro.services.CallServices;
import com.velteno.callernameannouncer.pro.services.SMSServices;
import com.velteno.callernameannouncer.pro.wa.service.NotificationListener;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class VoiceSettingsTest {

    private static String nextStarted(Activity activity, int buttonId) {
        activity.findViewById(buttonId).performClick();
        // Clicks the button and returns the class name of the next activity it started.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    /**
     * The rate and pitch that the engine speaks with, in hundredths.
     */
    private static String voiceOf(TextToSpeech tts) {
        // setSpeechRate and setPitch store 100 times their float argument as ints under rate and
        // pitch in this bundle.
        Bundle params = ReflectionHelpers.getField(tts, "mParams");
        // So 200/200 means rate 2.0 and pitch 2.0, and 75 means rate 0.75.
        return params.getInt("rate") + "/" + params.getInt("pitch");
    }

    @Test
    public void pitchScreenSavesSpeedAndPitchAndBothTestButtonsSpeakWithThem() {
        ActivityController<Pitch_Activity> screen = Robolectric.buildActivity(Pitch_Activity.class).setup();
        Pitch_Activity pitch = screen.get();
        ((SeekBar) pitch.findViewById(R.id.speed_seekBar)).setProgress(10);
        ((SeekBar) pitch.findViewById(R.id.pitch_seekbar)).setProgress(6);
        // Speed progress 10 and pitch progress 6 both give 200 below, and speed progress 0 gives
        // 75 in the language test, so the screen maps bar positions to values on its own scale.
        pitch.findViewById(R.id.test_speech).performClick();
        TextToSpeech pitchTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // The spoken text ends in a space; the main screen's test button speaks with one too.
        assertEquals("Welcome to Caller Name Announcer Talker application ", shadowOf(pitchTts).getLastSpokenText());
        assertEquals("200/200", voiceOf(pitchTts));
        // Destroying the screen must shut its engine down.
        screen.pause().stop().destroy();
        assertTrue("the screen's engine is shut down", shadowOf(pitchTts).isShutdown());

        // A new main screen reads the saved rate and pitch, so its test button speaks at 200/200
        // too.
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        main.findViewById(R.id.test_button).performClick();
        TextToSpeech mainTts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(main.getString(R.string.speech_test_msg) + " ", shadowOf(mainTts).getLastSpokenText());
        assertEquals("200/200", voiceOf(mainTts));
    }

    @Test
    public void settingsOpensThePitchAndVolumeScreens() {
        Settings settings = Robolectric.buildActivity(Settings.class).setup().get();
        assertEquals(Pitch_Activity.class.getName(), nextStarted(settings, R.id.pitch_settings));
        assertEquals(VolumeControl.class.getName(), nextStarted(settings, R.id.volume_settings));
    }

    @Test
    public void thePickedLanguageAndTheSavedVoiceAreTheOnesTheAnnouncersSpeakWith() {
        Pitch_Activity pitch = Robolectric.buildActivity(Pitch_Activity.class).setup().get();
        ((SeekBar) pitch.findViewById(R.id.speed_seekBar)).setProgress(0);
        ((SeekBar) pitch.findViewById(R.id.pitch_seekbar)).setProgress(6);
        // Robolectric does not launch started activities, so SelectLanguage is built separately
        // below.
        assertEquals(SelectLanguage.class.getName(), nextStarted(pitch, R.id.select_language));

        SelectLanguage select = Robolectric.buildActivity(SelectLanguage.class).setup().get();
        ListView list = (ListView) select.findViewById(R.id.language_listview);
        assertEquals("Hindi", list.getItemAtPosition(1));
        // Clicking position 1 saves Hindi and closes the list.
        list.performItemClick(null, 1, 1);
        assertTrue(select.isFinishing());

        // The shadow engine treats a locale as unavailable unless it was added, so hi-IN is added
        // before the services start.
        ShadowTextToSpeech.addLanguageAvailability(new Locale("hi", "IN"));
        for (Class<? extends Service> announcer : Arrays.asList(SMSServices.class, NotificationListener.class, CallServices.class)) {
            Robolectric.buildService(announcer).create();
            TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
            // Each service sets its language in the init callback, so the language is checked only
            // after SUCCESS is sent.
            shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
            // The language set is hi with no country, even though hi-IN was the one added.
            assertEquals(announcer.getSimpleName(), new Locale("hi"), shadowOf(tts).getCurrentLanguage());
        }
        // CallServices, made last, has spoken with the saved speed and pitch.
        assertEquals("75/200", voiceOf(ShadowTextToSpeech.getLastTextToSpeechInstance()));
    }

    @Test
    public void volumeBarsSetRingMediaAndNotificationVolumes() {
        // setProgress calls each bar's change listener with fromUser false, so the screen applies
        // changes without checking that flag.
        VolumeControl volume = Robolectric.buildActivity(VolumeControl.class).setup().get();
        ((SeekBar) volume.findViewById(R.id.seekBar_Ringtone)).setProgress(3);
        ((SeekBar) volume.findViewById(R.id.seekBar_Alarm)).setProgress(4);
        ((SeekBar) volume.findViewById(R.id.seekBar_Notification)).setProgress(5);
        AudioManager audio = (AudioManager) volume.getSystemService(Context.AUDIO_SERVICE);
        // Volumes equal the bar progress one to one, and the bar with the Alarm id drives
        // STREAM_MUSIC.
        assertEquals(3, audio.getStreamVolume(AudioManager.STREAM_RING));
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(5, audio.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
    }
}
