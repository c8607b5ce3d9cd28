/*
 * Speaks the sender, and optionally the text, of an incoming SMS through the platform
 * text-to-speech engine. onCreate caches the announcement prefixes and unknown-sender settings,
 * registers a settings observer and starts the engine. The engine's onInit callback sets the
 * language and, when either announcement preference is on, starts SpeakTask, which runs speakOut
 * on a worker thread. speakOut reads the sender and text from static fields of SMSReceiver at the
 * moment the task runs, after the engine has finished initialising. When message text is spoken, a
 * notification with id mId is posted, and either completion callback cancels it once the utterance
 * tagged with the same id ends.
 */
package com.velteno.callernameannouncer.pro.services;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.UtteranceProgressListener;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.StopSmsSpeakingServices;
import com.velteno.callernameannouncer.pro.broadcast.SMSReceiver;
import com.velteno.callernameannouncer.pro.listener.VolumeDetecor;

import common.Moreapp.adapter.config.SettingsPreferences;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

public class SMSServices extends Service implements TextToSpeech.OnInitListener, TextToSpeech.OnUtteranceCompletedListener {

    /**
     * These four values are read once in onCreate, so a preference change made while the service
     * is alive does not reach speakOut.
     */
    String before_announcnmnt_pref;
    String after_announcment_pref;
    String specific_name_4_unknow;
    Boolean Announce_unknow_pref_switch_sms;
    private SharedPreferences sharedPreferences;
    private Context mContext;
    private TextToSpeech textToSpeech;
    private VolumeDetecor volumeDetecor;


    /**
     * Static so that NotificationListener can cancel through it as well. It stays null until
     * getNotificationBar first runs, which is why both completion callbacks check for null.
     */
    public static NotificationManager mNotificationManager;

    /**
     * Serves as the notification id and, as the decimal string "111", as the utterance id that
     * onDone and onUtteranceCompleted compare against.
     */
    public int mId = 111;




    @Override
    public void onCreate() {
        super.onCreate();
        // Service is being created
        mContext = this;

        // NotificationListener reads the same file name, so keys such as "rate", "pitch" and
        // "key1" are shared by both services.
        sharedPreferences = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);

        before_announcnmnt_pref = SettingsPreferences.getNamePrefix(this);
        after_announcment_pref = SettingsPreferences.getMessagePrefix(this);

        specific_name_4_unknow = sharedPreferences.getString("Specific_name_4_unknown_sms", "an unknown ");
        Announce_unknow_pref_switch_sms = sharedPreferences.getBoolean("Announce_unknow_pref_switch_sms", true);


        // Initialisation is asynchronous: nothing can be spoken here, and speech starts only from
        // onInit once the engine reports its status.
        textToSpeech = new TextToSpeech(this, this);


        volumeDetecor = new VolumeDetecor(this, new Handler());
        // notifyForDescendants is true, so the observer hears changes to any system setting below
        // this URI. It is unregistered in onDestroy.
        this.getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeDetecor);

    }

    @Override
    public void onInit(int status) {
        if (status == TextToSpeech.SUCCESS) {
            try {

                // API 16 and later use the progress listener, and older releases use this class's
                // onUtteranceCompleted. In both paths the notification is cancelled when the
                // utterance tagged with mId finishes.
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

                            // Only the utterance tagged with mId is handled. The null check covers
                            // an utterance that ends before any notification was posted, because
                            // the manager is assigned only in getNotificationBar.
                            if (utteranceId.equals("" + mId) && mNotificationManager != null) {
                                mNotificationManager.cancel(mId);
                                Log.d("testing", utteranceId);
                            }
                        }
                    });

                } else {
                    textToSpeech.setOnUtteranceCompletedListener(this);

                }

                // "key1" holds a language code, defaulting to "eng". new Locale(String) uses it as
                // the language part only, with no country.
                Locale loc = new Locale(sharedPreferences.getString("key1", "eng"));
                // Any result other than LANG_AVAILABLE opens the voice-data installer, even a
                // country-level match.
                int availability = textToSpeech.isLanguageAvailable(loc);

                if (availability != TextToSpeech.LANG_AVAILABLE) {
                    Intent checkTTSIntent = new Intent();
                    checkTTSIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    ArrayList<String> languages = new ArrayList<>();
                    languages.add(sharedPreferences.getString("key1", "eng"));
                    // The list tells the installer which language to check, holding the same code
                    // used to build loc.
                    checkTTSIntent.putStringArrayListExtra("checkVoiceDataFor", languages);
                    // Needed because startActivity is called from a Service context rather than
                    // from an Activity.
                    checkTTSIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(checkTTSIntent);
                }

                int result = textToSpeech.setLanguage(loc);

                // Speech goes ahead for any other result, for example LANG_AVAILABLE or
                // LANG_COUNTRY_AVAILABLE.
                if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) {

                    boolean smsContent = sharedPreferences.getBoolean("announce_sms_content_pref",
                            true);

                    // Both default to true, so the task runs unless the user has switched off both
                    // the name announcement and the reading of the message.
                    if ((sharedPreferences.getBoolean("sms", true)) || smsContent) {
                        // THREAD_POOL_EXECUTOR lets the task run alongside other AsyncTasks
                        // instead of waiting in the default serial queue.
                        new SpeakTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

                    }

                    // This install intent is started on every accepted setLanguage result,
                    // regardless of the availability check above.
                    Intent installIntent = new Intent();
                    installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
                    startActivity(installIntent);

                } else
                    Log.i("Language: ", "Language is not Available");

            } catch (Exception ec) {
                // Any exception, including one from startActivity, is only printed and does not
                // stop the service.
                ec.printStackTrace();
            }
        } else if (status == TextToSpeech.ERROR) {
            Log.i("Not Initialize: ", "Text-To-Speech engine");
        }

    }

    /**
     * Issues up to two utterances: the bare name when "sms" is on, and the name followed by the
     * text when "announce_sms_content_pref" is on. Both use QUEUE_FLUSH and the same utterance id,
     * so when both are on, the second call discards the first and only the full sentence is heard.
     */
    private void speakOut() {

        try {

            HashMap<String, String> params = new HashMap<>();
            params.put(TextToSpeech.Engine.KEY_PARAM_UTTERANCE_ID, "" + mId);

            if ((sharedPreferences.getBoolean("sms", true))) {

                String sender = SMSReceiver.senderNum;
                // The sender is compared with "Unknown" without regard to case. Any exception here
                // is caught at the bottom of the method.
                if (sender.equalsIgnoreCase("Unknown") == false) {

                    // Rate and pitch default to 1.0, the engine's normal values, and are set again
                    // before every speak call.
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                    // Dashes become spaces before the name is joined to the prefix. For example,
                    // with sender "555-1234" the text passed is the name prefix followed by "555
                    // 1234".
                    textToSpeech
                            .speak(before_announcnmnt_pref
                                            + sender.replace("-", " ")
                                            .toString(), TextToSpeech.QUEUE_FLUSH,
                                    params);
                } else if (Announce_unknow_pref_switch_sms) {
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate", 1));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                    textToSpeech
                            .speak(before_announcnmnt_pref
                                            + specific_name_4_unknow.replace("-", " ")
                                            .toString(), TextToSpeech.QUEUE_FLUSH,
                                    params);
                }
            }

            if ((sharedPreferences.getBoolean("announce_sms_content_pref",
                    true))) {

                String sender = SMSReceiver.senderNum;
                String text = SMSReceiver.message;
                if (sender.equalsIgnoreCase("Unknown") == false) {

                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate",
                            1));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                    // after_announcment_pref is joined directly between the name and the message
                    // text, with no extra space added by this code.
                    textToSpeech
                            .speak(before_announcnmnt_pref
                                            + sender.replace("-", " ")
                                            .toString()
                                            + after_announcment_pref + text,
                                    TextToSpeech.QUEUE_FLUSH, params);

                    // The notification is posted only when message text is spoken, so it is the
                    // one that the completion callbacks later cancel.
                    getNotificationBar();

                } else if (Announce_unknow_pref_switch_sms) {
                    textToSpeech.setSpeechRate(sharedPreferences.getFloat("rate",
                            1));
                    textToSpeech.setPitch(sharedPreferences.getFloat("pitch", 1));
                    textToSpeech
                            .speak(before_announcnmnt_pref
                                            + specific_name_4_unknow.replace("-", " ")
                                            .toString()
                                            + after_announcment_pref + text,
                                    TextToSpeech.QUEUE_FLUSH, params);


                    getNotificationBar();
                }
            }

        } catch (Exception ec) {
            ec.printStackTrace();
        }

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it. The intent is
        // ignored, and all work starts from onCreate and onInit.
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind to this service.
        return null;
    }



    /**
     * As an inner class it holds a reference to the service, so speakOut reads the service's
     * fields and engine directly.
     */
    class SpeakTask extends AsyncTask<Void, Void, Void> {

        @Override
        protected Void doInBackground(Void... params) {

            speakOut();

            return null;
        }
    }


    /**
     * Posts the "announcing" notification under mId and stores the manager in the static field.
     * Tapping it opens StopSmsSpeakingServices with its parent stack. The request code is also
     * mId, so FLAG_UPDATE_CURRENT reuses and updates an earlier pending intent rather than
     * creating a second one.
     */
    @TargetApi(Build.VERSION_CODES.M)
    public void getNotificationBar() {

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getResources().getString(R.string.announcing))
                        .setContentText(getResources().getString(R.string.remove_tab))
                        .setAutoCancel(true);

        Intent resultIntent = new Intent(this, StopSmsSpeakingServices.class);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addParentStack(StopSmsSpeakingServices.class);
        stackBuilder.addNextIntent(resultIntent);

        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        mId,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        mBuilder.setContentIntent(resultPendingIntent);
        mNotificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notificationMsg = mBuilder.build();
        // FLAG_ONLY_ALERT_ONCE keeps a repost under the same id from sounding or vibrating again
        // while the earlier one is still shown.
        notificationMsg.flags |= Notification.FLAG_AUTO_CANCEL | Notification.FLAG_ONLY_ALERT_ONCE;
        // mId allows you to update the notification later on.
        mNotificationManager.notify(mId, notificationMsg);

    }




    @Override
    public void onDestroy() {
        if (textToSpeech != null) {
            // Speech is stopped before shutdown so that a queued announcement does not outlive the
            // service.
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
     * Used only below API 16, where it does the same job as the progress listener's onDone.
     */
    @Override
    public void onUtteranceCompleted(String utteranceId) {
        if (utteranceId.equals("" + mId) && mNotificationManager != null) {
            mNotificationManager.cancel(mId);
        }
    }



}
