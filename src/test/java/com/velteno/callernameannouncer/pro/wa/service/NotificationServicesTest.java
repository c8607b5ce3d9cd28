/*
 * Tests NotificationListener and NotificationWear under Robolectric, using WhatsApp notifications
 * built by whatsApp(). The listener speaks through the TextToSpeech instance it creates, and only
 * when the announce preference is on. It speaks only for one-to-one chats, reads the sender from
 * the title, and adds the lowercased text when the speak preference is on. Other checks cover its
 * timer thread ending on destroy and NotificationWear's choice of remote inputs and action.
 */
package com.velteno.callernameannouncer.pro.wa.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.os.Process;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.RemoteInput;
import android.text.SpannableString;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class NotificationServicesTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private static StatusBarNotification whatsApp(String tag, String title, String text) {
        Notification notification = new NotificationCompat.Builder(RuntimeEnvironment.getApplication())
                .setContentTitle(title).setContentText(text)
                .extend(new NotificationCompat.WearableExtender()).build();
        // Id 1, uid 0, pid 0 and post time 0 are placeholders; only the package, tag and
        // notification matter to these checks.
        return new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, tag, 0, 0, notification, Process.myUserHandle(), null, 0);
    }

    @Test
    public void listenerSpeaksOneToOneWhatsAppMessagesOnly() {
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        // Takes the engine the listener made in onCreate, so the service has to be created before
        // this call.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        StatusBarNotification personal = whatsApp("15551234567@s.whatsapp.net", "Alice", "Hello There");

        listener.onNotificationPosted(personal);
        // A fresh preference store has announcing off, so nothing is spoken yet.
        assertTrue("announcing is off", shadowOf(tts).getSpokenTextList().isEmpty());

        SettingsPreferences.setWhatsAppMessageAnnounceOn(application, true);
        listener.onNotificationPosted(personal);
        assertEquals("WhatsApp message from Alice", shadowOf(tts).getLastSpokenText());
        // A group tag must be ignored, so the spoken list still holds only Alice's one line.
        listener.onNotificationPosted(whatsApp("120363025@g.us", "Family", "Bob: hi"));
        assertEquals(1, shadowOf(tts).getSpokenTextList().size());

        SettingsPreferences.setWhatsAppMessageSpeakOn(application, true);
        listener.onNotificationPosted(personal);
        // With speaking on, the text follows " says " with spaces on both sides, lowercased:
        // "Hello There" becomes "hello there", and the double spaces come from the joined parts.
        assertEquals("WhatsApp message from Alice  says  hello there", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void theSenderIsTheChatTitleEvenStyledNotTheUsersOwnName() {
        SettingsPreferences.setWhatsAppMessageAnnounceOn(application, true);
        NotificationListener listener = Robolectric.buildService(NotificationListener.class).create().get();
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        StatusBarNotification post = whatsApp("15551234567@s.whatsapp.net", "Alice", "Hello");
        // The user's own display name is present but must not replace the chat title as the
        // sender.
        post.getNotification().extras.putString(Notification.EXTRA_SELF_DISPLAY_NAME, "Me");
        listener.onNotificationPosted(post);
        assertEquals("WhatsApp message from Alice", shadowOf(tts).getLastSpokenText());

        post = whatsApp("15557654321@s.whatsapp.net", "", "Hello");
        // The builder's empty title is overwritten with a styled CharSequence, so the sender has
        // to be read without assuming a plain String.
        post.getNotification().extras.putCharSequence(Notification.EXTRA_TITLE, new SpannableString("Bob"));
        listener.onNotificationPosted(post);
        assertEquals("WhatsApp message from Bob", shadowOf(tts).getLastSpokenText());
    }

    @Test
    public void theListenersTimerStopsWithIt() throws Exception {
        // Snapshots the live threads so that only threads started by the service are checked
        // afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        Robolectric.buildService(NotificationListener.class).create().destroy();
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its thread "Timer-" plus a number, so this picks out timers
            // the listener started.
            if (!before.contains(thread) && thread.getName().startsWith("Timer-")) {
                // Waits up to two seconds; a thread still alive means the timer was not cancelled
                // when the service was destroyed.
                thread.join(2000);
                assertFalse(thread.isAlive());
            }
        }
    }

    @Test
    public void wearGathersTheRemoteInputsOfAllActionsAndKeepsTheLast() {
        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        // Three actions, of which the last carries no remote input.
        for (String key : new String[]{"reply", "quick", null}) {
            NotificationCompat.Action.Builder action = new NotificationCompat.Action.Builder(0, "action " + key, null);
            if (key != null) {
                action.addRemoteInput(new RemoteInput.Builder(key).build());
            }
            extender.addAction(action.build());
        }
        NotificationWear wear = new NotificationWear(extender);
        RemoteInput[] inputs = wear.getRemoteInputs();
        // Inputs come in action order, and the action without one adds none, so exactly the first
        // two keys are expected.
        assertArrayEquals(new String[]{"reply", "quick"}, new String[]{inputs[0].getResultKey(), inputs[1].getResultKey()});
        List<NotificationCompat.Action> actions = extender.getActions();
        // getAction must be the last action itself, even though it has no remote input.
        assertSame(actions.get(2), wear.getAction());
    }
}
