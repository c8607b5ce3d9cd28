/*
 * Robolectric tests for the call path: the settings screen, CallReceiver's choice of whether to
 * speak, the speech CallServices produces, and how it gets stopped. The helpers start, speak,
 * volume and assertStopped come from SmsAnnounceTest. Each ring sends a RINGING broadcast and,
 * only if the receiver started a service, builds CallServices from that very intent, so the caller
 * name extra reaches it.
 */
package com.velteno.callernameannouncer.pro;

import static com.velteno.callernameannouncer.pro.SmsAnnounceTest.assertStopped;
import static com.velteno.callernameannouncer.pro.SmsAnnounceTest.speak;
import static com.velteno.callernameannouncer.pro.SmsAnnounceTest.start;
import static com.velteno.callernameannouncer.pro.SmsAnnounceTest.volume;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.AudioManager;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.widget.CompoundButton;
import android.widget.EditText;

import com.velteno.callernameannouncer.pro.broadcast.CallReceiver;
import com.velteno.callernameannouncer.pro.services.CallServices;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallAnnounceTest {

    /**
     * ALICE must resolve to the contact Alice and STRANGER to no contact; UNKNOWN is the text
     * spoken for a caller with no name.
     */
    private static final String ALICE = "+31641600986", STRANGER = "+31641600996", UNKNOWN = "An unknown number is calling";
    private final Application app = start();

    private void phone(String state, String number) {
        // The extras use the literal values behind TelephonyManager.EXTRA_STATE and
        // EXTRA_INCOMING_NUMBER; a null number leaves the extra null, as happens for a hidden
        // caller.
        new CallReceiver().onReceive(app, new Intent("android.intent.action.PHONE_STATE").putExtra("state", state).putExtra("incoming_number", number));
    }

    /**
     * Rings; returns the speech of the CallServices started, or null where none is started.
     */
    private ShadowTextToSpeech ring(String number) {
        phone("RINGING", number);
        // Each call takes one recorded start; with call flash off by default, the only start a
        // ring can record is CallServices.
        Intent started = shadowOf(app).getNextStartedService();
        if (started == null) {
            return null;
        }
        // create runs first and builds the TextToSpeech, then startCommand hands over the name
        // before onInit speaks.
        Robolectric.buildService(CallServices.class, started).create().startCommand(0, 1);
        return speak();
    }

    @Test
    public void screenShowsAndSavesTheCallSettings() {
        SettingsPreferences.setAnnounceSilentOn(app, true);
        ActivityController<Announce_ONCALL> c = Robolectric.buildActivity(Announce_ONCALL.class).setup();
        Announce_ONCALL a = c.get();
        CompoundButton unknown = a.findViewById(R.id.unknown_number_switch), silent = a.findViewById(R.id.silent_switch);
        EditText times = a.findViewById(R.id.announce_times);
        // A fresh app reads unknown on by default, silent on because this test set it, and times
        // 2.
        assertEquals("true true 2", unknown.isChecked() + " " + silent.isChecked() + " " + times.getText());
        // Each click toggles its switch, and the listener saves it at once; the times text reaches
        // the preferences only through pause.
        unknown.performClick();
        silent.performClick();
        times.setText("3");
        c.pause();
        assertEquals("false false 3", SettingsPreferences.isUnknwonNumberAnnounceOn(app) + " "
                + SettingsPreferences.isAnnounceSilentOn(app) + " " + SettingsPreferences.getTimeAnnounceValue(app));
    }

    @Test
    public void ringingContactIsSpokenTheSetTimesWithTheVoiceSettings() {
        SettingsPreferences.setTimeAnnounceValue(app, "3");
        // These voice settings go in the same file and keys that CallServices reads in onInit.
        app.getSharedPreferences("Announce_ON_SMS", 0).edit().putFloat("rate", 1.5f).putFloat("pitch", 0.5f).putString("key1", "fra").commit();
        ShadowTextToSpeech tts = ring(ALICE);
        assertEquals(Collections.nCopies(3, "Alice is calling"), tts.getSpokenTextList());
        assertEquals("fra", tts.getCurrentLanguage().getLanguage());
        Bundle voice = ReflectionHelpers.getField(ShadowTextToSpeech.getLastTextToSpeechInstance(), "mParams");
        // The engine keeps rate and pitch multiplied by a hundred, so 1.5 and 0.5 are checked as
        // 150 and 50.
        assertEquals("150 50", voice.getInt(TextToSpeech.Engine.KEY_PARAM_RATE) + " " + voice.getInt(TextToSpeech.Engine.KEY_PARAM_PITCH));
    }

    @Test
    public void unknownOrHiddenNumberIsAnnouncedOnlyWhileItsSwitchIsOn() {
        // Both a number with no contact and a hidden number speak UNKNOWN while the switch keeps
        // its default, on.
        assertEquals(UNKNOWN, ring(STRANGER).getLastSpokenText());
        assertEquals(UNKNOWN, ring(null).getLastSpokenText());
        SettingsPreferences.setUnknwonNumberAnnounceOn(app, false);
        // null here means the receiver started no service at all.
        assertNull(ring(STRANGER));
        assertNull(ring(null));
        // A known contact is still announced with the unknown switch off.
        assertEquals("Alice is calling", ring(ALICE).getLastSpokenText());
    }

    @Test
    public void silentOrVibratingRingerSilencesUnlessAnnouncingWhileSilentIsOn() {
        for (int mode : new int[]{AudioManager.RINGER_MODE_SILENT, AudioManager.RINGER_MODE_VIBRATE}) {
            // The ringer mode set here persists, and both loop rounds reset announcing while
            // silent before each ring.
            app.getSystemService(AudioManager.class).setRingerMode(mode);
            SettingsPreferences.setAnnounceSilentOn(app, false);
            assertNull(ring(ALICE));
            SettingsPreferences.setAnnounceSilentOn(app, true);
            assertEquals("Alice is calling", ring(ALICE).getLastSpokenText());
        }
    }

    @Test
    public void answeringOrEndingTheCallStopsTheSpeech() {
        for (String state : new String[]{"OFFHOOK", "IDLE"}) {
            // The number does not matter outside RINGING, and stopping succeeds whether or not a
            // service is running.
            phone(state, null);
            assertStopped(CallServices.class);
        }
    }

    @Test
    public void volumeKeyStopsTheSpeech() {
        ring(ALICE);
        // A ring volume different from the one recorded when CallServices was created counts as a
        // volume key press, so the observer it registered stops it.
        volume(AudioManager.STREAM_RING, 1);
        assertStopped(CallServices.class);
    }

    @Test
    public void timesThatIsNoNumberSpeaksNothing() {
        // Empty text makes Integer.parseInt throw; onInit catches it and speaks nothing, even
        // though the service was started.
        SettingsPreferences.setTimeAnnounceValue(app, "");
        assertEquals(Collections.emptyList(), ring(ALICE).getSpokenTextList());
    }
}
