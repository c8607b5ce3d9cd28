/*
 * Drives the SMS announcement end to end: a PDU goes straight into SMSReceiver, which stops and
 * restarts SMSServices; the started service is then built, its TextToSpeech is told that it
 * initialised, and the spoken text and notification are checked against the Announce_ON_SMS
 * preferences. The field initializers install a contacts provider that knows one sender and a US
 * voice before every test. Other tests cover the SMS settings screen, the notification tap, and
 * the volume change that stops the service.
 */
package com.velteno.callernameannouncer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.RuntimeEnvironment.getApplication;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.widget.Checkable;
import android.widget.EditText;

import com.velteno.callernameannouncer.pro.broadcast.SMSReceiver;
import com.velteno.callernameannouncer.pro.services.SMSServices;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.math.BigInteger;
import java.util.Locale;
import java.util.TreeMap;

@RunWith(RobolectricTestRunner.class)
public class SmsAnnounceTest {

    /**
     * Contacts that know +31641600986 as Alice.
     */
    public static class Contacts extends ContentProvider {

        /**
         * Returning true marks the provider as loaded.
         */
        public boolean onCreate() {
            return true;
        }

        public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
            // The cursor has exactly the requested columns and the name goes into the first, so a
            // query must project one column or addRow throws for the length mismatch.
            MatrixCursor c = new MatrixCursor(p);
            // Only the end of the last path segment is matched, so the number is found with or
            // without a leading plus; any other number gets an empty cursor, which the app treats
            // as an unknown sender.
            if (u.getLastPathSegment().endsWith("31641600986")) {
                c.addRow(new Object[]{"Alice"});
            }
            return c;
        }

        public String getType(Uri u) {
            return null;
        }

        public Uri insert(Uri u, ContentValues v) {
            return null;
        }

        public int delete(Uri u, String s, String[] a) {
            return 0;
        }

        public int update(Uri u, ContentValues v, String s, String[] a) {
            return 0;
        }
    }

    /**
     * Lets the last TextToSpeech start and returns its speech.
     */
    static ShadowTextToSpeech speak() {
        // The init listener is called here by hand with SUCCESS, as the engine would after
        // starting; speech checked afterwards comes from that callback.
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        return tts;
    }

    /**
     * Installs the contacts and a usable "eng" voice.
     */
    static Application start() {
        // Registered under the contacts authority, so the app's contact lookups reach this
        // provider.
        Robolectric.buildContentProvider(Contacts.class).create("com.android.contacts");
        // Locales not added here count as unavailable to the shadow engine.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        return getApplication();
    }

    static void assertStopped(Class<?> service) {
        // Takes the oldest recorded stop, one per call; with none recorded, getComponent is called
        // on null and the check throws.
        assertEquals(service.getName(), shadowOf(getApplication()).getNextStoppedService().getComponent().getClassName());
    }

    /**
     * A volume key (delta 0: some other system setting) changes.
     */
    static void volume(int stream, int delta) {
        AudioManager audio = getApplication().getSystemService(AudioManager.class);
        // Flags 0 shows no UI; with delta 0 the level stays the same, so the notify below reports
        // a settings change that is not a volume change.
        audio.setStreamVolume(stream, audio.getStreamVolume(stream) + delta, 0);
        // Changing the volume on the shadow AudioManager notifies no observer, so the change is
        // announced on the volume setting's URI by hand.
        getApplication().getContentResolver().notifyChange(Settings.System.getUriFor("volume_ring"), null);
        // Idling runs any work the observer posted, such as stopping the service, before the
        // caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * "How are you?" from +31641600986 (Alice) and from +31641600996.
     */
    private static final String ALICE = "07911326040000F0040B911346610089F60000208062917314080CC8F71D14969741F977FD07",
            STRANGER = ALICE.replace("0089F6", "0099F6");

    private final Application app = start();
    /**
     * Mode 0 is MODE_PRIVATE; the SMS screen and the service both read their switches from this
     * file.
     */
    private final SharedPreferences prefs = app.getSharedPreferences("Announce_ON_SMS", 0);
    private final ShadowNotificationManager notes = shadowOf(app.getSystemService(NotificationManager.class));

    @Before
    public void setUp() {
        // AsyncTask work runs at once on the calling thread, so any background step is finished
        // when the call that started it returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private void send(String... pdus) {
        Object[] parts = new Object[pdus.length];
        for (int i = 0; i < pdus.length; i++) {
            // toByteArray drops leading zero bytes and adds a sign byte when the top bit is set,
            // so a PDU comes out unchanged only if its hex starts with a byte from 01 to 7F.
            parts[i] = new BigInteger(pdus[i], 16).toByteArray();
        }
        // onReceive is called directly, not broadcast, so only SMSReceiver sees the message; the
        // format extra selects 3GPP decoding of the PDUs.
        new SMSReceiver().onReceive(app, new Intent().putExtra("pdus", parts).putExtra("format", "3gpp"));
    }

    /**
     * Sends the SMS, checks that SMSServices restarts, runs it and returns its speech.
     */
    private ShadowTextToSpeech announce(String pdu) {
        send(pdu);
        // SMSReceiver must stop SMSServices before starting it again, so a stop is recorded first.
        assertStopped(SMSServices.class);
        // The started intent is passed in but only create runs, so the speech must come from
        // onCreate and the init callback.
        Robolectric.buildService(SMSServices.class, shadowOf(app).getNextStartedService()).create();
        return speak();
    }

    @Test
    public void screenShowsAndSavesTheSmsSettings() {
        // commit writes synchronously, so the screen reads false for the main switch on setup.
        prefs.edit().putBoolean("sms", false).commit();
        SettingsPreferences.setNamePrefix(app, "From ");
        ActivityController<Announce_sms> c = Robolectric.buildActivity(Announce_sms.class).setup();
        Announce_sms a = c.get();
        EditText unknown = a.findViewById(R.id.unknown_name), name = a.findViewById(R.id.name_prefix), msg = a.findViewById(R.id.msg_prefix);
        // Joining the four values with | checks them in one assertion; the name prefix comes from
        // SettingsPreferences, the others from defaults shown on the screen.
        assertEquals("false|From |an unknown | says ", ((Checkable) a.findViewById(R.id.sms_switch)).isChecked() + "|" + name.getText() + "|" + unknown.getText() + "|" + msg.getText());
        // Each click flips its switch: sms goes from false to true, and the content and
        // unknown-sender switches go from their default on to off.
        for (int id : new int[]{R.id.sms_switch, R.id.sms_content_switch, R.id.unknown_sms_switch}) {
            a.findViewById(id).performClick();
        }
        unknown.setText("someone");
        name.setText("Text from ");
        msg.setText(": ");
        // The screen saves on pause, so the texts typed after setup reach the preferences only
        // here.
        c.pause();
        // TreeMap sorts the keys so the string does not depend on map order; the prefixes are
        // stored through SettingsPreferences, not in this file.
        assertEquals("{Announce_unknow_pref_switch_sms=false, Specific_name_4_unknown_sms=someone, announce_sms_content_pref=false, sms=true}",
                new TreeMap<>(prefs.getAll()).toString());
        assertEquals("Text from : ", SettingsPreferences.getNamePrefix(app) + SettingsPreferences.getMessagePrefix(app));
    }

    @Test
    public void smsFromContactIsSpokenAndNotified() {
        assertEquals("Message from Alice says How are you?", announce(ALICE).getLastSpokenText());
        // 111 is the notification id the service posts while it announces.
        assertEquals("Announcing message", notes.getNotification(111).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
    }

    @Test
    public void unknownSenderIsNamedOnlyWhileItsSwitchIsOn() {
        prefs.edit().putBoolean("Announce_unknow_pref_switch_sms", false).commit();
        // Concatenating both lists checks at once that nothing was spoken and no notification was
        // posted.
        assertEquals("[][]", announce(STRANGER).getSpokenTextList() + "" + notes.getAllNotifications());
        prefs.edit().putBoolean("Announce_unknow_pref_switch_sms", true).putString("Specific_name_4_unknown_sms", "a stranger").commit();
        // The saved name for unknown senders takes the place a contact name would have.
        assertEquals("Message from a stranger says How are you?", announce(STRANGER).getLastSpokenText());
    }

    @Test
    public void readingOffSpeaksTheNameOnlyAndSenderOffStillReadsTheMessage() {
        prefs.edit().putBoolean("announce_sms_content_pref", false).commit();
        // With content reading off, only the name part is spoken, without the says part or the
        // text.
        assertEquals("[Message from Alice]", announce(ALICE).getSpokenTextList().toString());
        prefs.edit().putBoolean("announce_sms_content_pref", true).putBoolean("sms", false).commit();
        // With sms set to false, the full sentence with name and text is still spoken.
        assertEquals("[Message from Alice says How are you?]", announce(ALICE).getSpokenTextList().toString());
    }

    @Test
    public void tappingTheNotificationStopsTheSpeech() {
        announce(ALICE);
        // getSavedIntents lists the intents behind the notification's PendingIntent; the last one
        // is the activity a tap opens.
        Intent[] tap = shadowOf(notes.getNotification(111).contentIntent).getSavedIntents();
        // Only create runs, so the stop must happen in onCreate.
        Robolectric.buildActivity(StopSmsSpeakingServices.class, tap[tap.length - 1]).create();
        assertStopped(SMSServices.class);
    }

    @Test
    public void volumeKeyStopsTheSpeech() {
        ServiceController<SMSServices> service = Robolectric.buildService(SMSServices.class).create();
        volume(AudioManager.STREAM_MUSIC, 0);
        // With delta 0 the notify alone must not stop the service; only a changed volume level
        // does.
        assertNull(shadowOf(app).getNextStoppedService());
        volume(AudioManager.STREAM_MUSIC, 1);
        assertStopped(SMSServices.class);
        service.destroy();
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isStopped());
        // destroy must stop the engine and unregister the observer, leaving none on the System
        // settings URI.
        assertEquals(0, shadowOf(app.getContentResolver()).getContentObservers(Settings.System.CONTENT_URI).size());
    }

    @Test
    public void receiverJoinsTheParts() {
        send(ALICE, ALICE);
        // Both parts' texts are joined in order with no separator into the static
        // SMSReceiver.message.
        assertEquals("How are you?How are you?", SMSReceiver.message);
    }
}
