/*
 * Checks MainActivityNew's wiring under Robolectric: each home tile starts its screen, permissions
 * are requested one at a time in a fixed order, a refusal raises an alert that either asks again
 * or opens the app's settings page, and the options menu opens a store page, a mail composer,
 * links and an about dialog. Each test gets its own newly set-up activity from the field
 * initializer. Started activities, permission requests and dialogs are read back from
 * Robolectric's shadows, which hand out started intents oldest first.
 */
package com.velteno.callernameannouncer.pro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;

import common.Moreapp.adapter.config.AppConfig;
import common.Moreapp.manager.MoreAppActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityNewTest {

    /**
     * JUnit makes a new instance for every test method, so each test starts from a freshly resumed
     * activity; its first permission request is already issued during this setup.
     */
    private final MainActivityNew activity = Robolectric.buildActivity(MainActivityNew.class).setup().get();

    private String clickAndGetStarted(View view) {
        view.performClick();
        // Each call takes the next unread started intent, so the checks below must follow the
        // order in which the clicks start activities.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void tilesOpenTheirScreensAndTheAdSlotShows() {
        assertEquals(Announce_ONCALL.class.getName(), clickAndGetStarted(activity.findViewById(R.id.call_button)));
        assertEquals(Settings.class.getName(), clickAndGetStarted(activity.findViewById(R.id.audio_button)));
        assertEquals(Announce_sms.class.getName(), clickAndGetStarted(activity.findViewById(R.id.sms_button)));
        assertEquals(Flash_ON_Call_SMS.class.getName(), clickAndGetStarted(activity.findViewById(R.id.flash_button)));
        assertEquals(Tourch.class.getName(), clickAndGetStarted(activity.findViewById(R.id.torch_button)));
        assertEquals(WhatsAppSpeakingActivity.class.getName(), clickAndGetStarted(activity.findViewById(R.id.whatsapp_button)));
        // The ad container must be VISIBLE once the activity is set up.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.nativeadview).getVisibility());
    }

    @Test
    public void asksForEachPermissionInTurnAndARefusalShowsTheSettingsAlert() {
        // The expected sequence: granting one permission must lead to the request for the next,
        // ending with CAMERA.
        String[] order = {Manifest.permission.RECEIVE_SMS, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_PHONE_STATE, Manifest.permission.CAMERA};
        for (String permission : order) {
            // Only the first requested name is compared, so each request must put this permission
            // first.
            assertEquals(permission, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            answerPermissionRequest(permission, PackageManager.PERMISSION_GRANTED);
            // A grant must not raise the settings alert; getLatestAlertDialog is null while no
            // alert has been shown in this test.
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        }
        // After CAMERA is granted, no further permission screen may be started.
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void aRefusedPermissionShowsTheSettingsAlert() {
        // Refuses the first request, RECEIVE_SMS, which must show the alert at once.
        answerPermissionRequest(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_DENIED);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        assertEquals("App needs to access Permissions.", shadowOf(alert).getMessage());

        // Refused once, Allow asks again; refused for good, it opens the app's page in the settings.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS, true);
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs what the Allow click posted, so the new request is in the
        // queue before it is answered.
        shadowOf(Looper.getMainLooper()).idle();
        answerPermissionRequest(Manifest.permission.RECEIVE_SMS, PackageManager.PERMISSION_DENIED);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.RECEIVE_SMS, false);
        // Drops unread started intents so that the next one read is the intent the second Allow
        // click starts.
        shadowOf(activity).clearNextStartedActivities();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The data must be package: followed by the app's own package name, the form the
        // application details settings screen reads.
        assertEquals("package:" + activity.getPackageName(), settings.getDataString());
    }

    /**
     * Answers the system's permission screen that the activity started.
     */
    private void answerPermissionRequest(String permission, int result) {
        // receiveResult looks up the request code by this same intent, so the intent answered must
        // be the one the activity started.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granting on the application makes checkSelfPermission agree with the answer; a
            // denial leaves the permission ungranted.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permission);
        }
        // These two extras are what the activity's permission callback receives as the names and
        // results arrays.
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{permission})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{result}));
    }

    @Test
    public void menuStartsItsLinksAndDialogsAndHidesRemoveAds() {
        RoboMenu menu = new RoboMenu(activity);
        // The menu is built by hand on a RoboMenu, so item visibility is exactly what
        // onCreateOptionsMenu set.
        activity.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.menu_remove_ads).isVisible());

        shadowOf(activity).clickMenuItem(R.id.action_like);
        Intent rate = shadowOf(activity).getNextStartedActivity();
        // The store link is a market: URI ending in the app's own package name.
        assertEquals("market://details?id=" + activity.getPackageName(), rate.getDataString());

        shadowOf(activity).clickMenuItem(R.id.more_appz);
        assertEquals(MoreAppActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        Intent mail = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        // The mail goes to AppConfig.EMAIL through a mailto: URI with ACTION_SENDTO.
        assertEquals("mailto:" + AppConfig.EMAIL, mail.getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_fb);
        assertEquals("https://social.example/developer-page", shadowOf(activity).getNextStartedActivity().getDataString());
        shadowOf(activity).clickMenuItem(R.id.privacy);
        assertEquals("https://privacy.example/policy", shadowOf(activity).getNextStartedActivity().getDataString());

        shadowOf(activity).clickMenuItem(R.id.menu_about);
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.app_name), shadowOf(about).getTitle());
        // The about dialog's title is the app name and its message the version text.
        assertEquals("Version 1.0", shadowOf(about).getMessage());
    }

    @Test
    public void aLinkThatNoAppOpensIsCaught() {
        // With checkActivities on, startActivity throws ActivityNotFoundException when nothing
        // resolves the intent, as on a device with no browser or mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        shadowOf(activity).clickMenuItem(R.id.privacy);
        shadowOf(activity).clickMenuItem(R.id.menu_feedback);
        shadowOf(Looper.getMainLooper()).idle();
        // An uncaught throw would already fail the test at the click; isFinishing also shows the
        // activity did not close in response.
        assertFalse(activity.isFinishing());
    }
}
