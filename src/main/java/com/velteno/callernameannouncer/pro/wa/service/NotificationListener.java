/*
 * Watches notifications as they are posted, picks one-to-one chat notifications from the package
 * in WHATS_APP_PKG_NAME, and reads the sender and message aloud through text-to-speech.
 * onNotificationPosted filters by package, by a wearable-extension extra and by a group test.
 * privateMessage then extracts the title, the text and a phone part of the tag, and checkMessage
 * passes only complete triples to speakOut. Rate, pitch and language come from the same
 * "Announce_ON_SMS" preference file that SMSServices uses. For as long as the listener lives, a
 * Timer briefly posts and cancels a placeholder notification every three minutes.
 */
package com.velteno.callernameannouncer.pro.wa.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.Log;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.listener.VolumeDetecor;
import com.velteno.callernameannouncer.pro.services.SMSServices;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.SettingsPreferences;
import common.Moreapp.manager.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

public class NotificationListener extends NotificationListenerService implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * Compared case-insensitively with the package of each posted notification.
     */
    private final String WHATS_APP_PKG_NAME = "com.whatsapp";

    /**
     * Passed to privateMessage as whichPackage; only this value turns on the extraction of a phone
     * number from the tag.
     */
    private final int EXTRA_WA_PKG = 1;

    /**
     * Collects diagnostic text for one notification. It is recreated at the start of each
     * onNotificationPosted, so it holds only the latest notification's trace.
     */
    private StringBuffer buffer;
    private TextToSpeech textToSpeech;

    private VolumeDetecor volumeDetecor;
    private SharedPreferences sharedPreferences;
    /**
     * Used as the utterance id "1111". onDone cancels the notification with this id through
     * SMSServices' static manager.
     */
    public int mId = 1111;

    private String before_announcnmnt_pref;
    private String after_announcment_pref;

    private Timer timer;

    /**
     * Runs on the Timer's own background thread. It posts notification 999 carrying only an icon,
     * waits 250 ms, then cancels it. A TimerTask instance can be scheduled only once, which the
     * single schedule call in onCreate respects.
     */
    private TimerTask timerTask = new TimerTask() {
        @Override
        public void run() {
            try {
                Logging.d("TEST", "timerTask*");
                NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(getApplicationContext()).setSmallIcon(R.mipmap.ic_launcher);
                mBuilder.setAutoCancel(true);
                NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(999, mBuilder.build());
                // The sleep blocks the Timer thread, so a later run cannot start until this one
                // has cancelled its notification.
                Thread.sleep(250);
                mNotificationManager.cancel(999);

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        Logging.d("TEST", "NotificationListene**********  onCreate");
        // The Timer is cancelled in onDestroy.
        timer = new Timer();
        // A delay of 0 runs the task at once, and the period of 180000 ms repeats it every three
        // minutes.
        timer.schedule(timerTask, 0, 180000);
        init();
    }

    /**
     * Unlike SMSServices, the prefixes come from fixed string resources rather than from
     * SettingsPreferences.
     */
    private void init() {
        textToSpeech = new TextToSpeech(this, this);
        volumeDetecor = new VolumeDetecor(this, new Handler());
        this.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeDetecor);
        // This is the same file SMSServices reads, so "rate", "pitch" and "key1" apply to both
        // services.
        sharedPreferences = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);

        before_announcnmnt_pref = getResources().getString(R.string.name_prefix_hint_wa);
        after_announcment_pref = getResources().getString(R.string.msg_prefix_hint);

    }

    @Override
    public IBinder onBind(Intent mIntent) {
        // The binder from super.onBind is the one the system uses to deliver notifications, so it
        // is returned unchanged and only logged.
        IBinder mIBinder = super.onBind(mIntent);
        Logging.d("TEST", "onBind");
        return mIBinder;
    }

    @Override
    public boolean onUnbind(Intent mIntent) {
        boolean mOnUnbind = super.onUnbind(mIntent);
        Logging.d("TEST", "onUnbind");
        return mOnUnbind;
    }

    @Override
    public void onNotificationPosted(StatusBarNotification statusBarNotification) {
        buffer = new StringBuffer();
        buffer.append(" is Network Available-->" + AppUtils.isInternetConnected(this) + "\n");
        buffer.append(" onNotificationPosted~" + statusBarNotification + "\n");
        try {
            // The master switch is checked on every posted notification, so turning it off stops
            // announcements without unbinding the listener.
            if (SettingsPreferences.isWhatsAppMessageAnnounceOn(getApplicationContext())) {
                final Bundle extras = statusBarNotification.getNotification().extras;
                final String notificationPkg = statusBarNotification.getPackageName();
                statusBarNotification.isOngoing();

                // run if its Whatsapp Notification Tag
                if (notificationPkg.equalsIgnoreCase(WHATS_APP_PKG_NAME) && extras.containsKey("android.wearable.EXTENSIONS") && extras.get("android.wearable.EXTENSIONS") != null) {
                    // A null tag is turned into an empty string so that the length and suffix
                    // tests below cannot fail.
                    String tag = "";
                    if (statusBarNotification.getTag() != null) {
                        tag = statusBarNotification.getTag();
                    }

                    String notificationTitle = "";
                    // The title and text may arrive as plain or styled text, so both types are
                    // read. Any other type leaves the value empty.
                    if (extras.get(Notification.EXTRA_TITLE) instanceof String) {
                        notificationTitle = extras.getString(Notification.EXTRA_TITLE);
                    } else if (extras.get(Notification.EXTRA_TITLE) instanceof SpannableString) {
                        notificationTitle = ((SpannableString) extras.get(Notification.EXTRA_TITLE)).toString();
                    }


                    String notificationText = "";
                    if (extras.get(Notification.EXTRA_TEXT) instanceof String) {
                        notificationText = extras.getString(Notification.EXTRA_TEXT);
                    } else if (extras.get(Notification.EXTRA_TEXT) instanceof SpannableString) {
                        notificationText = ((SpannableString) extras.get(Notification.EXTRA_TEXT)).toString();
                    }

                    boolean isGroup = false;
                    // Without a tag, the chat counts as a group when the cleaned title is not all
                    // digits, no people are listed, and the text contains ": ", as in "Name:
                    // hello". Inside the regex brackets, ")-+" is a range, so the characters
                    // removed are '(', ')', '*', '+', '.' and space. For example, "+1 (555) 123"
                    // becomes "1555123", which is all digits. With a tag, a suffix of "@g.us"
                    // marks a group.
                    if (tag.length() == 0) {
                        try {
                            if (!TextUtils.isDigitsOnly(notificationTitle.toString().replaceAll("[()-+. ]", "")) && !extras.containsKey(Notification.EXTRA_PEOPLE) && notificationText.contains(": ")) {
                                isGroup = true;
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    } else if (tag.endsWith("@g.us")) {
                        isGroup = true;
                    }

                    buffer.append(" isGroup~" + isGroup + "\n");
                    // Group messages are only logged and never spoken.
                    if (isGroup) {
                        Logging.d("TEST", " Group Message~" + notificationText);
                    } else {
                        buffer.append(" Personal Message~" + notificationText + "\n");
                        if (notificationPkg.equalsIgnoreCase(WHATS_APP_PKG_NAME)) {
                            privateMessage(statusBarNotification, extras, tag, EXTRA_WA_PKG);
                        }
                    }
                }
            }
        } catch (Exception e) {
            Logging.d("TEST", "Exception: " + Log.getStackTraceString(e));
            buffer.append(" Exception called=" + Log.getStackTraceString(e) + "\n");
        }
    }


    /**
     * Normalises the title and text, derives the sender name and phone, and hands them to
     * checkMessage. An exception thrown outside the inner try reaches the catch in
     * onNotificationPosted.
     */
    private void privateMessage(StatusBarNotification statusBarNotification, Bundle extras, String tag, int whichPackage) {
        String notificationTitle = "";
        buffer.append(" privateMessage called=" + "\n");
        if (extras.get(Notification.EXTRA_TITLE) instanceof String) {
            notificationTitle = extras.getString(Notification.EXTRA_TITLE);
        } else if (extras.get(Notification.EXTRA_TITLE) instanceof SpannableString) {
            notificationTitle = ((SpannableString) extras.get(Notification.EXTRA_TITLE)).toString();
        }
        if (notificationTitle != null) {
            // Character 160 is the non-breaking space. It is turned into an ordinary space so that
            // trim can remove it at the ends.
            notificationTitle = notificationTitle.replace(String.valueOf((char) 160), " ").trim();
        }

        String notificationText = "";
        if (extras.get(Notification.EXTRA_TEXT) instanceof String) {
            notificationText = extras.getString(Notification.EXTRA_TEXT);
        } else if (extras.get(Notification.EXTRA_TEXT) instanceof SpannableString) {
            notificationText = ((SpannableString) extras.get(Notification.EXTRA_TEXT)).toString();
        }
        if (notificationText != null) {
            notificationText = notificationText.replace(String.valueOf((char) 160), " ").trim();
        }

        String message = notificationText;
        if (!TextUtils.isEmpty(notificationText)) {
            // The spoken message is trimmed and lower-cased. For example, "Hello THERE " becomes
            // "hello there".
            message = notificationText.trim().toLowerCase();
        }


        boolean isAutoReplyOn = true;


        if (isAutoReplyOn) {
            String sender = "";
            String senderPhone = "";
            String type = "";


            long postTime = statusBarNotification.getPostTime();

            // The title, plain or styled, names the chat; EXTRA_SELF_DISPLAY_NAME, the device
            // user's own name, is used only when there is no title.
            if (!TextUtils.isEmpty(notificationTitle)) {
                sender = notificationTitle;
            } else if (extras.containsKey(Notification.EXTRA_SELF_DISPLAY_NAME) && extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME) != null) {
                sender = extras.getString(Notification.EXTRA_SELF_DISPLAY_NAME);
            }
            // Keeps the untrimmed name for the diagnostic line below. It is not used anywhere
            // else.
            String rawSender = sender;

            if (whichPackage == EXTRA_WA_PKG) {
                try {
                    if (statusBarNotification.getTag() != null) {
                        senderPhone = statusBarNotification.getTag();
                        senderPhone = senderPhone.substring(0, senderPhone.indexOf("@s.whatsapp.net"));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (!TextUtils.isEmpty(sender)) {
                sender = sender.trim();
            }
            if (!TextUtils.isEmpty(senderPhone)) {
                senderPhone = senderPhone.trim();
            }

            buffer.append("Notification RECEIVED" + "\n");
            buffer.append("tag" + rawSender + "\n");
            buffer.append(" notificationTitle=" + notificationTitle + "\n");
            buffer.append(" message=" + message + "\n");
            buffer.append(" senderPhone=" + senderPhone + "\n");

            checkMessage(sender, senderPhone, message, statusBarNotification, type);
        }
    }


    /**
     * Speaks only when the sender, phone and message are all non-empty. A notification with no tag
     * therefore leaves the phone empty and is never announced.
     */
    private void checkMessage(String sender, String senderPhone, String senderMessage, StatusBarNotification statusBarNotification, String type) {

        if (!TextUtils.isEmpty(sender) && !TextUtils.isEmpty(senderPhone) && !TextUtils.isEmpty(senderMessage)) {

            String senderName = "Unknown";
            Logging.d("sender==>" + sender);
            Logging.d("senderPhone==>" + senderPhone);
            Logging.d("senderMessage==>" + senderMessage);

            senderName = sender;
            if (TextUtils.isEmpty(sender)) {
                senderName = "Unknown";
            }
            speakOut(senderName, senderMessage);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification statusBarNotification) {
    }


    /**
     * Prepares the engine the same way SMSServices does, but nothing is spoken from here. Speech
     * starts only when speakOut is called for a posted notification.
     */
    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {

                if (Build.VERSION.SDK_INT > 15) {
                    textToSpeech.setOnUtteranceProgressListener(new UtteranceProgressListener() {
                        @Override
                        public void onStart(String utteranceId) {

                        }

                        @Override
                        @Deprecated
                        public void onError(String utteranceId) {

                        }

                        @Override
                        public void onDone(String utteranceId) {

                            // Cancels id 1111 through the manager held by SMSServices. That field
                            // is null until SMSServices has posted its own notification, and in
                            // that case nothing is cancelled.
                            if (utteranceId.equals("" + mId) && SMSServices.mNotificationManager != null) {
                                SMSServices.mNotificationManager.cancel(mId);
                                Log.d("testing", utteranceId);
                            }
                        }
                    });

                } else {
                    textToSpeech.setOnUtteranceCompletedListener(this);

                }

                // Reads the same "key1" language code as SMSServices, with the same "eng" default
                // and the same language-only Locale.
                Locale loc = new Locale(sharedPreferences.getString("key1", "eng"));
                int availability = textToSpeech.isLanguageAvailable(loc);

                if (availability != TextToSpeech.LANG_AVAILABLE) {
                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> languages = new ArrayList<>();
                    languages.add(sharedPreferences.getString("key1", "eng"));
                    checkTTSIntent.putStringArrayListExtra("checkVoiceDataFor", languages);
                    checkTTSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(checkTTSIntent);
                }

                int result = textToSpeech.setLanguage(loc);

                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    boolean smsContent = sharedPreferences.getBoolean("smsContent",
                            false);

                    if ((sharedPreferences.getBoolean("sms", true)) || smsContent) {

                    }

                    // Started on every language result other than missing data or not supported.
                    // Any exception from here is caught below and only printed.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);

                } else
                    Log.i("Language: ", "Language is not Available");

            } catch (Exception ec) {
                ec.printStackTrace();
            }
        } else if (status == TextToSpeech.ERROR) {
            Log.i("Not Initialize: ", "Text-To-Speech engine");
        }

    }

    /**
     * Two separate switches control speech: the bare name, and the name with the message. Both use
     * QUEUE_FLUSH and id 1111, so with both on, the second call replaces the first. Spaces are
     * inserted explicitly. For example, with prefix P, suffix A, sender S and message "hi", the
     * text is "P S A hi".
     */
    private void speakOut(String senderName, String message) {

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + mId);

            if (SettingsPreferences.isWhatsAppMessageAnnounceOn(this)) {

                // Rate and pitch default to 1.0 and are reapplied before each speak call, so a
                // change in the shared preferences takes effect on the next message.
                textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1));
                textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                textToSpeech
                        .speak(before_announcnmnt_pref + " " +
                                        senderName, TextToSpeech.QUEUE_FLUSH,
                                params);
            }

            if (SettingsPreferences.isWhatsAppMessageSpeakOn(this)) {

                textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1));
                textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                textToSpeech
                        .speak(before_announcnmnt_pref + " " +
                                        senderName + " " + after_announcment_pref + " " + message,
                                TextToSpeech.QUEUE_FLUSH, params);
            }

        } catch (Exception ec) {
            ec.printStackTrace();
        }

    }

    @Override
    public void onDestroy() {
        // The timer is created in onCreate, so it is non-null here. Cancelling it first stops
        // further placeholder notifications during teardown.
        timer.cancel();
        if (textToSpeech != null) {
            textToSpeech.stop();
            textToSpeech.shutdown();
        }

        try {
            // A failure here is printed so that super.onDestroy still runs.
            this.getContentResolver().unregisterContentObserver(volumeDetecor);
        } catch (IllegalStateException ise) {
            ise.printStackTrace();
        }

        super.onDestroy();
    }

    /**
     * Registered only below API 16. Unlike the progress listener's onDone, a matching id here
     * cancels nothing.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.equals("" + mId)) {
        }
    }
}
