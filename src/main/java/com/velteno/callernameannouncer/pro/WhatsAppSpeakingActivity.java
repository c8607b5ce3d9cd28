/*
 * A screen with two switches, one to announce WhatsApp notifications and one to speak their
 * messages; both states are saved in SettingsPreferences. Turning announce on requires
 * notification-listener access, which is checked in the secure setting that lists enabled
 * listeners. Without that access, a dialog points to the system settings page and the switch flips
 * back off. With announce on, the screen starts NotificationListener and NotificationService and
 * binds to NotificationService on a background thread. When the binding connects, the service
 * shows its notification if announce is still saved as on. With announce off, the screen removes
 * that notification and unbinds.
 */
package com.velteno.callernameannouncer.pro;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;

import com.velteno.callernameannouncer.pro.wa.service.NotificationListener;
import com.velteno.callernameannouncer.pro.wa.service.NotificationService;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.Logging;

public class WhatsAppSpeakingActivity extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener
{
    private Context mContext;

    private NotificationService notificationBoundService;
    private SwitchCompat speakWhatsMessageSwitch,announceWhatsAppMessageSwitch;
    /**
     * These boxed flags are filled from the saved preferences before they are read and then follow
     * each switch change.
     */
    private Boolean speakWhatsMessageOn, announceWhatsAppMessageON;

    /**
     * This records the result of the last bindService call and is reset to false before each
     * start.
     */
    private boolean notificationServiceIsBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.whatsapp_layout);
        mContext = this;
        ads_initilization();
        initilize_components();
        hideActionbar();
    }
    private void hideActionbar() {
        try {
            getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

    }
    private void ads_initilization() {
        RelativeLayout native_small_ad = (RelativeLayout) findViewById(R.id.nativeadview);
        AppUtils.setAdsView(mContext,native_small_ad,"ca-app-pub-0000000000000000/0000000000");
        if(AppUtils.isBannerAdsNeedToShow(mContext))
            native_small_ad.setVisibility(View.VISIBLE);
        else
            native_small_ad.setVisibility(View.GONE);
    }
    /**
     * The listeners are attached before setChecked runs, so any setChecked that changes a switch
     * fires onCheckedChanged. That saves the value again and, for announce, starts or stops the
     * services and sets whether the speak switch is enabled. If announce is saved on but listener
     * access has since been revoked, the callback shows the dialog and turns the switch off.
     */
    private void initilize_components()
    {
        speakWhatsMessageSwitch = (SwitchCompat) findViewById(R.id.announce_unknown_switch);
        speakWhatsMessageSwitch.setOnCheckedChangeListener(this);

        announceWhatsAppMessageSwitch = (SwitchCompat) findViewById(R.id.announce_caller_name_switch);
        announceWhatsAppMessageSwitch.setOnCheckedChangeListener(this);

        announceWhatsAppMessageON = SettingsPreferences.isWhatsAppMessageAnnounceOn(mContext);
        if (announceWhatsAppMessageON) {
            announceWhatsAppMessageSwitch.setChecked(true);
        } else {
            announceWhatsAppMessageSwitch.setChecked(false);
        }
        speakWhatsMessageOn = SettingsPreferences.isWhatsAppMessageSpeakOn(mContext);
        if (speakWhatsMessageOn) {
            speakWhatsMessageSwitch.setChecked(true);

        } else {
            speakWhatsMessageSwitch.setChecked(false);
        }
        // The saved announce state is applied to the services directly here, which also covers the
        // case where setChecked changed nothing and fired no callback.
        if (announceWhatsAppMessageON) {
            startService();
        } else {
            stopService();
        }
    }

    /**
     * The method reads the enabled_notification_listeners secure setting and reports true if any
     * part of that text contains this app's package name. An empty or missing setting, or an
     * exception, gives false.
     */
    public static boolean isNotificationSettingsOn(Context mContext) {
        boolean isON = false;
        try {
            String pkgName = mContext.getPackageName();
            final String flat = android.provider.Settings.Secure.getString(mContext.getApplicationContext().getContentResolver(), "enabled_notification_listeners");
            if (!TextUtils.isEmpty(flat)) {
                isON = flat.contains(pkgName);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isON;
    }

    /**
     * The dialog cannot be dismissed by tapping outside it. OK opens the listener settings page,
     * and Cancel only closes the dialog. Either way the switch has already been set back to off,
     * so the user must turn it on again after granting access.
     */
    private void showAllowNotificationPermissionDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(mContext);
        alertDialogBuilder.setTitle(mContext.getString(R.string.app_name));

        alertDialogBuilder.setMessage(mContext.getString(R.string.allow_notification_permission_message));
        alertDialogBuilder.setCancelable(false);
        alertDialogBuilder.setPositiveButton(mContext.getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
                startActivity(new Intent("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS"));
            }
        });
        alertDialogBuilder.setNegativeButton(mContext.getString(R.string.cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int id) {
            }
        });
        AlertDialog dialog = alertDialogBuilder.create();
        dialog.show();
    }
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        switch (buttonView.getId())
        {
            case R.id.announce_caller_name_switch:
                Logging.d("isNotificationSettingsOn==>" + isNotificationSettingsOn(this));
                    // Turning on without listener access forces the switch back off; that nested
                    // setChecked runs this case again, which then saves off and stops the services.
                    if (isChecked && !isNotificationSettingsOn(this)) {
                        showAllowNotificationPermissionDialog();
                        Logging.d("showAllowNotificationPermissionDialog return");
                        announceWhatsAppMessageSwitch.setChecked(false);
                    } else {
                        Logging.d("Set variable for WA");
                        // The speak switch is enabled only while announce is on, so speaking can
                        // be changed only when announcements run.
                        announceWhatsAppMessageON = isChecked;
                        SettingsPreferences.setWhatsAppMessageAnnounceOn(mContext, announceWhatsAppMessageON);
                        if (announceWhatsAppMessageON) {
                            startService();
                            speakWhatsMessageSwitch.setEnabled(true);
                        } else {
                            stopService();
                            speakWhatsMessageSwitch.setEnabled(false);
                        }
                    }
                    break;


            case R.id.announce_unknown_switch:
                // The speak choice is only saved; it starts and stops nothing.
                speakWhatsMessageOn = isChecked;
                SettingsPreferences.setWhatsAppMessageSpeakOn(mContext, speakWhatsMessageOn);

                break;
        }

    }

    //-------------------- Notification Services Binding ---------------//
    private ServiceConnection notificationServiceConnection = new ServiceConnection() {
        // The method reads the saved preference at connection time rather than the switch. If
        // announce is turned off before the binding completes, no notification is shown.
        public void onServiceConnected(ComponentName className, IBinder service) {
            notificationBoundService = ((NotificationService.LocalBinder) service).getService();
            announceWhatsAppMessageON = SettingsPreferences.isWhatsAppMessageAnnounceOn(mContext);
            Logging.d("service announceWhatsAppMessageON==>" + announceWhatsAppMessageON);
            if (announceWhatsAppMessageON.booleanValue()) {
                notificationBoundService.showNotification();
            }

        }

        public void onServiceDisconnected(ComponentName className) {
            // A null bound service makes stopService skip killNotification.
            notificationBoundService = null;
        }
    };

    void doBindNotificationService() {
        // With BIND_AUTO_CREATE the service is created if it is not running, and the flag takes
        // the result of the bind request.
        notificationServiceIsBound = getApplicationContext().bindService(new Intent(getApplicationContext(), NotificationService.class), notificationServiceConnection, Context.BIND_AUTO_CREATE);
    }

    void doUnbindNotificationService() {
        try {
            // unbindService throws IllegalArgumentException when the connection is not bound. The
            // catch absorbs it, and the flag is left unchanged.
            getApplicationContext().unbindService(notificationServiceConnection);
            notificationServiceIsBound = false;

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * NotificationService is both started and bound, so unbinding later does not by itself end it.
     * The bind runs on a new thread.
     */
    private void startService() {
        // Start Notification service.
        startService(new Intent(this, NotificationListener.class));
        notificationServiceIsBound = false;
        startService(new Intent(this, NotificationService.class));
        new Thread(new Runnable() {
            public void run() {
                try {
                    doBindNotificationService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Only the notification is removed and the binding released; the started services are not
     * stopped here.
     */
    private void stopService() {
        // The bound service's notification goes before the unbind.
        if (notificationBoundService != null) {
            notificationBoundService.killNotification();
        }
        new Thread(new Runnable() {
            public void run() {
                try {
                    doUnbindNotificationService();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The binding is made on the application context, so it is released with this screen.
        doUnbindNotificationService();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes this activity, and finish is called again after it.
        super.onBackPressed();
        finish();
    }

}
