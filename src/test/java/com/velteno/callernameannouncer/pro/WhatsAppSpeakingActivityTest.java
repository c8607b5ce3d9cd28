/*
 * Drives WhatsAppSpeakingActivity under Robolectric to check how its announce switch depends on
 * notification-listener access. Without access, a click asks for it and leaves both the switch and
 * the saved preference off. With access granted through the emulated secure settings, a click
 * saves the preference and starts both services. The bound NotificationService then holds an
 * ongoing foreground notification, and switching off again ends it.
 */
package com.velteno.callernameannouncer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.content.ComponentName;
import android.os.Looper;
import android.support.v7.widget.SwitchCompat;
import android.widget.TextView;

import com.velteno.callernameannouncer.pro.wa.service.NotificationListener;
import com.velteno.callernameannouncer.pro.wa.service.NotificationService;

import common.Moreapp.adapter.config.SettingsPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WhatsAppSpeakingActivityTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Test
    public void withoutListenerAccessAnnouncingAsksForItAndStaysOff() {
        WhatsAppSpeakingActivity activity = Robolectric.buildActivity(WhatsAppSpeakingActivity.class).setup().get();
        SwitchCompat announce = (SwitchCompat) activity.findViewById(R.id.announce_caller_name_switch);
        // No listener grant has been written here, so this click takes the path where access is
        // missing.
        announce.performClick();

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(activity.getString(R.string.allow_notification_permission_message), ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        // The switch must be put back unchecked and nothing saved, so the UI and the preference
        // agree.
        assertFalse(announce.isChecked());
        assertFalse(SettingsPreferences.isWhatsAppMessageAnnounceOn(activity));
    }

    @Test
    public void withListenerAccessAnnouncingRunsTheServicesAndTheirNotificationAndSpeakingIsSaved() throws Exception {
        // Writes the flattened package/class name into the setting that lists granted listeners,
        // so the activity sees NotificationListener as allowed.
        android.provider.Settings.Secure.putString(application.getContentResolver(), "enabled_notification_listeners",
                application.getPackageName() + "/" + NotificationListener.class.getName());
        NotificationService bound = Robolectric.buildService(NotificationService.class).create().get();
        // Makes any bindService to NotificationService hand back this instance's binder, so the
        // test can later read the foreground state of the very object it holds.
        shadowOf(application).setComponentNameAndServiceForBindService(new ComponentName(application, NotificationService.class), bound.onBind(null));
        WhatsAppSpeakingActivity activity = Robolectric.buildActivity(WhatsAppSpeakingActivity.class).setup().get();
        activity.findViewById(R.id.announce_caller_name_switch).performClick();

        assertTrue(SettingsPreferences.isWhatsAppMessageAnnounceOn(activity));
        // getNextStartedService pops starts in the order they happened, so the listener must start
        // before NotificationService or these two checks fail.
        assertEquals(NotificationListener.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        assertEquals(NotificationService.class.getName(), shadowOf(application).getNextStartedService().getComponent().getClassName());
        // The binding runs on a thread of its own.
        for (int i = 0; i < 100 && shadowOf(application).getBoundServiceConnections().isEmpty(); i++) {
            // Polls up to 100 times at 20 ms, about two seconds; if no connection appears, the
            // loop simply ends and the checks below fail.
            Thread.sleep(20);
        }
        // Runs the work queued on the main thread, including connection callbacks, so the
        // foreground notification exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Notification notification = shadowOf(bound).getLastForegroundNotification();
        // A nonzero result means the ongoing bit is set, so the user cannot swipe the notification
        // away.
        assertNotEquals(0, notification.flags & Notification.FLAG_ONGOING_EVENT);
        assertEquals(MainActivityNew.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // Clicking announce_unknown_switch is what turns on the WhatsApp speak preference.
        activity.findViewById(R.id.announce_unknown_switch).performClick();
        assertTrue(SettingsPreferences.isWhatsAppMessageSpeakOn(activity));

        // A second click on the same switch turns announcing off again.
        activity.findViewById(R.id.announce_caller_name_switch).performClick();
        assertFalse(SettingsPreferences.isWhatsAppMessageAnnounceOn(activity));
        // Both values are the shadow's record of stopForeground with removal, so the bound service
        // must drop its notification as well as its foreground state.
        assertTrue(shadowOf(bound).isForegroundStopped());
        assertTrue(shadowOf(bound).getNotificationShouldRemoved());
    }
}
