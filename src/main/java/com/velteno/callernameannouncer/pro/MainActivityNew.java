/*
 * Serves as the home screen: it opens each announcer feature, speaks a test phrase with the saved
 * voice settings, and leads the user through the runtime permissions the features need. Each
 * feature button goes through one shared interstitial ad. When an ad is loaded and AppUtils says
 * ads are due, the ad is shown and its close callback opens the screen; otherwise the screen opens
 * at once and a new ad is requested. Permissions are asked one at a time in a fixed chain, and
 * each answer either re-enters the chain or raises a settings alert. A remove-ads purchase
 * broadcast rebuilds the ad setup, and onDestroy releases the receiver and the speech engine.
 */
package com.velteno.callernameannouncer.pro;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.speech.tts.TextToSpeech;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import common.Moreapp.adapter.config.AppUtils;
import common.Moreapp.adapter.config.InAppPurchaseManager;

/**
 * Acts as the init listener of the TextToSpeech engine it creates in initPrefernce.
 */
public class MainActivityNew extends AppCompatActivity implements TextToSpeech.OnInitListener {

    private RelativeLayout call_button;
    private RelativeLayout audio_button;
    private RelativeLayout sms_button;
    private RelativeLayout flash_button;
    private RelativeLayout torch_button;
    private RelativeLayout whatsapp_button;
    private Button test_button;

    /**
     * Created in initPrefernce and shut down in onDestroy; testAudioSetting applies the stored
     * rate and pitch to it before every phrase.
     */
    private TextToSpeech tts;
    /**
     * Opens the same "Announce_ON_SMS" file that Pitch_Activity writes "rate" and "pitch" into, so
     * changes made on that screen reach the test button here.
     */
    private SharedPreferences sharedPref;

    /**
     * One interstitial is shared by all five feature buttons. Each feature action replaces its
     * listener, so the close callback opens the screen of the button pressed last. initAds swaps
     * in a new instance when a purchase broadcast arrives.
     */
    private InterstitialAd interstitialAd;
    /**
     * Set in onCreate and cleared last in onDestroy; the receiver checks it so that broadcasts
     * arriving after teardown are ignored.
     */
    private Context mContext;


    /**
     * Request codes passed to requestPermissions and matched again in onRequestPermissionsResult;
     * they only need to differ from each other.
     */
    public static final int MY_PERMISSIONS_REQUEST_CAMERA = 10;
    public static final int MY_PERMISSIONS_REQUEST_CONTACT = 11;
    public static final int MY_PERMISSIONS_REQUEST_PHONE = 12;
    public static final int MY_PERMISSIONS_REQUEST_RECIEVE_SMS = 13;

    /**
     * Preference file names. getFromPref reads from CAMERA_PREF, while getFromPref_sms and
     * getFromPref_call both read from SMS_PREF.
     */
    public static final String CAMERA_PREF = "camera_pref";
    public static final String SMS_PREF = "sms_pref";


    /**
     * When this boolean is true in CAMERA_PREF, each permission method shows the settings alert
     * instead of making a request.
     */
    public static final String ALLOW_KEY = "ALLOWED";

    /**
     * The permission that the last answered request named, so the settings alert knows whether it
     * may still be asked for.
     */
    private String mLastAskedPermission;

    /**
     * Created and registered in onCreate and unregistered in onDestroy; it is set back to null
     * afterwards, so a second unregister does nothing.
     */
    private ActionBrodcastListener mActionBroadcastReceiver;
    /**
     * Receives the remove-ads purchase action, the only action registerBroadcast adds to its
     * filter.
     */
    public class ActionBrodcastListener extends BroadcastReceiver

    {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            Log.d("TEST","onReceive");
            // mContext is null only once onDestroy has run, so a broadcast that arrives late does
            // nothing.
            if( mContext== null)
            {
                return;
            }

            // initAds builds a new interstitial and asks AppUtils again whether ads are due,
            // hiding the native ad view when they are not.
            if (action.equals("android.action.ACTION_REMOVE_ADS_PURCHASED")) {
                // revmove ads
                initAds();
                try {
                    // Makes the options menu rebuild through onCreateOptionsMenu; any failure is
                    // swallowed.
                    ActivityCompat.invalidateOptionsMenu(MainActivityNew.this);
                }catch (Exception e)
                {

                }

            }

        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before initView and initAds, because both look up views in this layout.
        setContentView(R.layout.activity_main_new);
        // Must be set before initAds, which passes it to AppUtils.
        mContext = this;
        initView();
        initAds();
        initPrefernce();
        registerBroadcast();
        // The permission chain runs only on API level 22 and above.
        if (Build.VERSION.SDK_INT > 21) {
            marshmallow_permissions();
        }
        actionbarInit();
    }

    private void actionbarInit() {
        try {
            // Wraps the app name in a white font tag; if there is no action bar, the exception is
            // swallowed and the title stays unchanged.
            getSupportActionBar().setTitle(Html.fromHtml("<font color=\"" + "#ffffff" + "\">"
                    + getString(R.string.app_name) + "</font>"));
        } catch (Exception e) {
        }
    }

    private void initView() {
        call_button = (RelativeLayout) findViewById(R.id.call_button);
        audio_button = (RelativeLayout) findViewById(R.id.audio_button);
        sms_button = (RelativeLayout) findViewById(R.id.sms_button);
        flash_button = (RelativeLayout) findViewById(R.id.flash_button);
        torch_button = (RelativeLayout) findViewById(R.id.torch_button);
        test_button = (Button) findViewById(R.id.test_button);
        whatsapp_button = (RelativeLayout) findViewById(R.id.whatsapp_button);

        call_button.setOnClickListener(mClickListener);
        audio_button.setOnClickListener(mClickListener);
        sms_button.setOnClickListener(mClickListener);
        flash_button.setOnClickListener(mClickListener);
        torch_button.setOnClickListener(mClickListener);
        test_button.setOnClickListener(mClickListener);
        whatsapp_button.setOnClickListener(mClickListener);
    }

    private void initPrefernce() {
        // This activity is passed as the init listener; onInit does nothing with the status.
        tts = new TextToSpeech(this, this);
        sharedPref = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);

    }

    private void testAudioSetting() {
        // The 1.0 defaults apply until Pitch_Activity has stored values. QUEUE_FLUSH drops any
        // speech still queued, so tapping again restarts the phrase.
        tts.setSpeechRate(sharedPref.getFloat("rate", (float) 1.0));
        tts.setPitch(sharedPref.getFloat("pitch", (float) 1.0));
        tts.speak(getString(R.string.speech_test_msg)+" ", TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Dispatches by view identity. The audio button opens Settings directly without the ad gate,
     * and any exception from the test button is swallowed.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v == call_button) {
                callAction();

            } else if (v == audio_button) {
                startActivity(new Intent(mContext, Settings.class));
            } else if (v == sms_button) {
                smsAction();
            } else if (v == flash_button) {
                flashAction();
            } else if (v == torch_button) {
                torchAction();
            } else if (v == test_button) {
                try {
                    testAudioSetting();
                } catch (Exception e) {
                }
            } else if (v == whatsapp_button) {
                whatsAppAction();
            }
        }
    };

    /**
     * Uses the same ad gate as the other feature actions. If an ad is loaded and ads are due, it
     * shows the ad and the close callback opens Tourch. If an ad is loaded but ads are not due, it
     * opens Tourch now. If no ad is loaded, it requests one and opens Tourch now.
     */
    private void torchAction() {

        if (interstitialAd.isLoaded() && interstitialAd != null)
        {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            }
            else
            {
                startActivity(new Intent(this, Tourch.class));
            }

        } else {
            requestNewInterstitial();
            startActivity(new Intent(this, Tourch.class));

        }
        // Replaces any earlier listener. On close it loads the next ad before opening Tourch, so a
        // later click can find an ad ready.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                startActivity(new Intent(mContext,Tourch.class));
            }

        });
    }

    /**
     * Same gate as torchAction, leading to Flash_ON_Call_SMS.
     */
    private void flashAction() {
        if (interstitialAd.isLoaded() && interstitialAd != null)
        {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            }
            else {
                startActivity(new Intent(this, Flash_ON_Call_SMS.class));
            }

        } else {
            requestNewInterstitial();
            startActivity(new Intent(this,Flash_ON_Call_SMS.class));

        }
        // Loads a fresh ad on close, then opens the flash screen.
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                startActivity(new Intent(mContext,Flash_ON_Call_SMS.class));
            }

        });
    }

    /**
     * Same gate as torchAction, leading to WhatsAppSpeakingActivity.
     */
    private void whatsAppAction() {
        if (interstitialAd.isLoaded() && interstitialAd != null)
        {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            }
            else {
                startActivity(new Intent(this, WhatsAppSpeakingActivity.class));
            }

        } else {
            requestNewInterstitial();
            startActivity(new Intent(this, WhatsAppSpeakingActivity.class));

        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                startActivity(new Intent(mContext, WhatsAppSpeakingActivity.class));
            }

        });
    }


    /**
     * Same gate as torchAction, leading to Announce_sms.
     */
    private void smsAction() {

        if (interstitialAd.isLoaded() && interstitialAd != null)
        {
            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            }
            else {
                startActivity(new Intent(this, Announce_sms.class));
            }

        } else {
            requestNewInterstitial();
            startActivity(new Intent(this, Announce_sms.class));

        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                startActivity(new Intent(mContext,Announce_sms.class));
            }

        });
    }

    /**
     * Same gate as torchAction, leading to Announce_ONCALL.
     */
    private void callAction() {
        if (interstitialAd.isLoaded() && interstitialAd != null) {

            if (AppUtils.isBannerAdsNeedToShow(mContext)) {
                interstitialAd.show();
            }
            else {
                startActivity(new Intent(this, Announce_ONCALL.class));
            }

        } else {
            requestNewInterstitial();
            startActivity(new Intent(this, Announce_ONCALL.class));

        }
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                requestNewInterstitial();
                startActivity(new Intent(mContext,Announce_ONCALL.class));
            }

        });
    }

    /**
     * Each call creates a new interstitial, dropping the previous one and its listener, and starts
     * loading it. The native view is shown or hidden according to AppUtils.
     */
    private void initAds() {

        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId(getResources().getString(R.string.intrestitial_ad));
        requestNewInterstitial();

        RelativeLayout native_small_ad = (RelativeLayout) findViewById(R.id.nativeadview);
        AppUtils.setAdsView(mContext, native_small_ad, "ca-app-pub-XXXXXXXXXXXXXXXX/NNNNNNNNNN");
        if (AppUtils.isBannerAdsNeedToShow(mContext)) {
            native_small_ad.setVisibility(View.VISIBLE);
        } else {
            native_small_ad.setVisibility(View.GONE);
        }

    }


    /**
     * loadAd works asynchronously: isLoaded stays false until the request completes, so a click
     * right after a request opens the screen without an ad.
     */
    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.actionbar_menu, menu);
        // Hidden every time the menu is built, including the rebuild triggered by the purchase
        // broadcast.
        MenuItem removeadsItem = menu.findItem(R.id.menu_remove_ads);
        removeadsItem.setVisible(false);

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Returns true for every item, including ids not listed here.
        switch (item.getItemId()) {
            case R.id.action_like:
                AppUtils.updateRateClicked(mContext);
                break;
            case R.id.more_appz:
                AppUtils.moreAppClicked(mContext);
                break;
            case R.id.menu_feedback:
                AppUtils.sendFeedbackByEmail(mContext);
                break;
            case R.id.menu_about:
                AppUtils.showAbout(mContext);
                break;
            case R.id.menu_remove_ads:
                InAppPurchaseManager.getInstance().startPurchaseFlow(this, "com.velteno.callernameannouncer.pro.removeads");
                break;
            case R.id.menu_fb:
                AppUtils.launchUrl(mContext,"https://social.example/developer-page");

                break;
            case R.id.privacy:
                AppUtils.launchUrl(mContext,"https://privacy.example/policy");

                break;
        }

        return true;
    }

    /**
     * The filter holds the one action that onReceive checks.
     */
    private void registerBroadcast() {
        mActionBroadcastReceiver = new ActionBrodcastListener();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.action.ACTION_REMOVE_ADS_PURCHASED");
        registerReceiver(mActionBroadcastReceiver, intentFilter);
    }

    /**
     * The null check and the reset make repeated calls harmless.
     */
    private void unRegisterBroadcast() {
        if (mActionBroadcastReceiver != null) {
            unregisterReceiver(mActionBroadcastReceiver);
            mActionBroadcastReceiver = null;
        }
    }

    @Override
    public void onInit(int i) {

    }


    /**
     * Follows the same pattern as the camera, contact and SMS methods. If the permission is not
     * granted and ALLOW_KEY is set, it shows the settings alert; otherwise it requests the
     * permission. Both rationale branches make the same request, and the answer comes back in
     * onRequestPermissionsResult under MY_PERMISSIONS_REQUEST_PHONE.
     */
    private void marshmallow_permission_phone() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            if (getFromPref(this, MainActivityNew.ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_PHONE_STATE)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_PHONE);
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            MY_PERMISSIONS_REQUEST_PHONE);
                }
            }
        }
    }


    /**
     * Checks RECEIVE_SMS, READ_CONTACTS, READ_PHONE_STATE and CAMERA in that order and requests
     * only the first one missing. Because a grant calls this method again, the chain steps
     * forward. For example, with SMS and contacts granted it asks for phone state first, then for
     * camera on the next call. With all four granted it does nothing.
     */
    private void marshmallow_permissions() {

        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                Manifest.permission.RECEIVE_SMS
        )
                != PackageManager.PERMISSION_GRANTED) {
            marshmallow_permissions_sms();
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(),
                    Manifest.permission.READ_CONTACTS
            )
                    != PackageManager.PERMISSION_GRANTED) {
                marshmallow_permission_contact();
            } else {
                if (ContextCompat.checkSelfPermission(getApplicationContext(),
                        Manifest.permission.READ_PHONE_STATE
                )
                        != PackageManager.PERMISSION_GRANTED) {
                    marshmallow_permission_phone();
                } else {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(),
                            Manifest.permission.CAMERA
                    )
                            != PackageManager.PERMISSION_GRANTED) {
                        marshmallow_permission_Camera();
                    }
                }
            }
        }
    }

    /**
     * Camera step of the chain; the answer comes back under MY_PERMISSIONS_REQUEST_CAMERA.
     */
    private void marshmallow_permission_Camera() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED) {


            // check if user has previoulsy denied it.
            if (getFromPref(this, MainActivityNew.ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.CAMERA)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.CAMERA},
                            MY_PERMISSIONS_REQUEST_CAMERA);
                }
            }
        }
    }

    /**
     * Contacts step of the chain; the answer comes back under MY_PERMISSIONS_REQUEST_CONTACT.
     */
    private void marshmallow_permission_contact() {
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_CONTACTS)
                != PackageManager.PERMISSION_GRANTED) {

            // check if user has previoulsy denied it.


            if (getFromPref(this, MainActivityNew.ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_CONTACTS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.READ_CONTACTS)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_CONTACT);
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.READ_CONTACTS},
                            MY_PERMISSIONS_REQUEST_CONTACT);
                }
            }
        }
    }

    /**
     * First step of the chain; the answer comes back under MY_PERMISSIONS_REQUEST_RECIEVE_SMS.
     */
    private void marshmallow_permissions_sms() {
        // check if user has previoulsy denied it.
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.RECEIVE_SMS)
                != PackageManager.PERMISSION_GRANTED) {
            if (getFromPref(this, MainActivityNew.ALLOW_KEY)) {
                showSettingsAlert();
            } else if (ContextCompat.checkSelfPermission(this,
                    Manifest.permission.RECEIVE_SMS)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                        Manifest.permission.RECEIVE_SMS)) {

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECEIVE_SMS},
                            MY_PERMISSIONS_REQUEST_RECIEVE_SMS);
                } else {

                    // No explanation needed, we can request the permission.

                    ActivityCompat.requestPermissions(this,
                            new String[]{Manifest.permission.RECEIVE_SMS},
                            MY_PERMISSIONS_REQUEST_RECIEVE_SMS);
                }
            }
        }
    }

    /**
     * Always reads CAMERA_PREF, whichever permission method calls it; a missing key reads as
     * false.
     */
    public static Boolean getFromPref(Context context, String key) {
        final SharedPreferences appSharedPrefs = context.getSharedPreferences(CAMERA_PREF, Context.MODE_PRIVATE);
        return (appSharedPrefs.getBoolean(key, false));
    }

    /**
     * getFromPref_sms and getFromPref_call read the same SMS_PREF file, so for the same key they
     * return the same value.
     */
    public static Boolean getFromPref_sms(Context context, String key) {
        final SharedPreferences appSharedPrefs = context.getSharedPreferences(SMS_PREF, Context.MODE_PRIVATE);
        return (appSharedPrefs.getBoolean(key, false));
    }

    public static Boolean getFromPref_call(Context context, String key) {
        final SharedPreferences appSharedPrefs = context.getSharedPreferences(SMS_PREF, Context.MODE_PRIVATE);
        return (appSharedPrefs.getBoolean(key, false));
    }

    /**
     * Not cancelable, so the user has to choose a button; "Don't Allow" closes this activity.
     */
    private void showSettingsAlert() {
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setTitle("Alert!!");
        alert.setCancelable(false);
        alert.setMessage("App needs to access Permissions.");
        alert.setPositiveButton("Allow",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Refused with "don't ask again", a new request is refused at once, so the
                        // permission can only be granted on the app's page in the system settings.
                        if (mLastAskedPermission != null && !ActivityCompat.shouldShowRequestPermissionRationale(MainActivityNew.this, mLastAskedPermission)) {
                            startActivity(new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                        } else {
                            // Running the chain again requests the first permission that is still
                            // missing.
                            marshmallow_permissions();
                        }
                    }
                });
        alert.setNegativeButton("Don't Allow",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
        alert.create().show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Recorded before the switch so that any settings alert raised below sees the permission
        // just answered. A cancelled request has an empty array and records null, so "Allow" then
        // simply reruns the chain.
        mLastAskedPermission = permissions.length > 0 ? permissions[0] : null;
        // In each case a grant moves the chain forward, while a denial or a cancellation with
        // empty results shows the settings alert.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    marshmallow_permissions();

                } else {
                    showSettingsAlert();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_CONTACT: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    marshmallow_permissions();

                } else {
                    showSettingsAlert();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_PHONE: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    marshmallow_permissions();

                } else {
                    showSettingsAlert();
                }
                return;
            }
            case MY_PERMISSIONS_REQUEST_RECIEVE_SMS: {

                // If request is cancelled, the result arrays are empty.

                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    marshmallow_permissions();

                } else {
                    showSettingsAlert();
                }
                return;
            }
        }
    }

    @Override
    protected void onDestroy() {
        // All teardown happens inside this guard. mContext is cleared last, so the receiver
        // ignores anything that arrives afterwards.
        if (mContext != null) {
            try {
                unRegisterBroadcast();
            }catch (Exception e)
            {

            }
            try {
            if (tts != null) {

                    // stop ends any phrase in progress, then shutdown releases the engine; the
                    // field is nulled so it is not used again.
                    tts.stop();

                tts.shutdown();
                tts = null;
            }
        }catch (Exception e)
        {

        }
            sharedPref = null;
            call_button = null;
            audio_button = null;
            sms_button = null;
            flash_button = null;
            torch_button = null;
            test_button = null;
            mContext = null;
            super.onDestroy();
        }
    }
}
