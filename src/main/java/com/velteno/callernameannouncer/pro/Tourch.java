/*
 * A torch screen with three buttons: torch toggles the camera flash through the legacy Camera API,
 * SOS starts or stops CameraBlinkFlashServices through Shared, and screen light opens ScreenLight.
 * The torch and SOS modes exclude each other. A lit torch disables the SOS button, and a running
 * SOS disables the torch button. Pressing torch first saves the call-off preference as true and
 * stops the blink service. isFlashOn, mCamera and params hold the torch state between clicks and
 * lifecycle calls. flashblinkcancel records whether SOS is off. onPause stops a blink service it
 * finds running, so SOS ends when the screen goes to the background.
 */
package com.velteno.callernameannouncer.pro;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.velteno.callernameannouncer.pro.Utils.Feature;
import com.velteno.callernameannouncer.pro.Utils.Shared;
import com.velteno.callernameannouncer.pro.services.CameraBlinkFlashServices;

import common.Moreapp.adapter.config.AppUtils;

import java.util.List;

public class Tourch extends AppCompatActivity implements View.OnClickListener {

    private Button tourch , sos, screen;
    /**
     * flashblinkcancel is true while SOS is off, and each SOS click flips it. isFlashOn is true
     * only while mCamera holds the open camera in torch mode.
     */
    private boolean flashblinkcancel = true, isflashon4blink = false ,  isFlashOn;
    private List<ActivityManager.RunningServiceInfo> serviceInfos;
    /**
     * params and mCamera are set on each turn-on. Turn-off clears mCamera, but params keeps its
     * last value.
     */
    private Camera.Parameters params;
    private Camera mCamera = null;
    private Context mContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tourch);
        mContext=this;
        initializecomponenets();
        ads_initilization();
        hideActionbar();
    }

    /**
     * getSupportActionBar returns null when the theme has no action bar; the catch absorbs the
     * resulting exception.
     */
    private void hideActionbar()
    {
        try {
            getSupportActionBar().hide();
        }catch (Exception ex){
            ex.printStackTrace();
        }
    }


    /**
     * The small ad view is filled through AppUtils.setAdsView, and its visibility is decided once,
     * here, by the ad check.
     */
    private void ads_initilization() {
        RelativeLayout native_small_ad = (RelativeLayout)findViewById(R.id.nativeadview);
        AppUtils.setAdsView(mContext,native_small_ad,"ca-app-pub-0000000000000000/0000000000");

        if(AppUtils.isBannerAdsNeedToShow(mContext))
        native_small_ad.setVisibility(View.VISIBLE);
        else
        native_small_ad.setVisibility(View.GONE);
    }


    private void initializecomponenets() {


        tourch = (Button) findViewById(R.id.starttourch);
        sos = (Button) findViewById(R.id.startSOS);
        screen = (Button) findViewById(R.id.startScreenlight);

        tourch.setOnClickListener(this);
        sos.setOnClickListener(this);
        screen.setOnClickListener(this);
    }

    private void flashOnOff(){


        try {

            // Turning off releases the camera, so the next turn-on must call Camera.open again;
            // any failure, such as the camera being in use, is swallowed and leaves the flags
            // unchanged, and a camera that a failed turn-on opened is released.
            if (isFlashOn) {
                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                mCamera.setParameters(params);
                mCamera.stopPreview();
                mCamera.release();
                mCamera = null;
                isFlashOn = false;
                sos.setEnabled(true);
                tourch.setText(getResources().getString(R.string.start_torch));


            } else {
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
                params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                mCamera.setParameters(params);
                isFlashOn = true;
                // SOS is disabled while the torch holds the camera, so the blink service cannot
                // start against an open camera.
                sos.setEnabled(false);
                tourch.setText(getResources().getString(R.string.stop_torch));
            }
        }catch (Exception ex){
            if (!isFlashOn && mCamera != null) {
                mCamera.release();
                mCamera = null;
            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        try {
            // If the torch was never lit, params is null; if it was turned off, mCamera is null.
            // Either way the empty catch swallows the exception, and teardown does nothing.
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            mCamera.setParameters(params);
            isFlashOn = false;
            mCamera.stopPreview();
            mCamera.release();
        }catch (Exception ex){
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // mCamera is non-null only while the torch is lit, so the label reads stop when the
        // screen returns.
        if(mCamera!=null){
            isFlashOn = true;
            tourch.setText(getResources().getString(R.string.stop_torch));
        }

        try {

            // This string equals the class name of CameraBlinkFlashServices only while the app's
            // package name matches the Java package of this class.
            final String serviceName = getPackageName() + ".services.CameraBlinkFlashServices";

            ActivityManager manager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            serviceInfos = manager.getRunningServices(Integer.MAX_VALUE);
            for (ActivityManager.RunningServiceInfo serviceInfo : serviceInfos) {

                if (serviceName.equals(serviceInfo.service.getClassName())) {
                    // A running blink service gets the same steps as pressing stop SOS: the flag
                    // is reset, the preference is saved true, the service is stopped and the
                    // labels are restored.
                    flashblinkcancel = true;
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), true, Tourch.this);
                    stopService(new Intent(Tourch.this, CameraBlinkFlashServices.class));
                    sos.setText("Start SOS Light");
                    tourch.setEnabled(true);
                }
            }

        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()){

            case R.id.starttourch:
                // Saving the preference true and stopping any blink service before toggling keeps
                // SOS from driving the flash at the same time as the torch.
                Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), true, Tourch.this);
                stopService(new Intent(Tourch.this, CameraBlinkFlashServices.class));
                flashOnOff();




                break;

            case R.id.startSOS:
                // Starting SOS saves the preference false and passes Feature.SOS's name and the
                // service's simple name to Shared.startFlashBlinkService. Stopping it reverses
                // each of those steps.
                if(flashblinkcancel) {
                    flashblinkcancel=false;
                    tourch.setEnabled(false);
                    sos.setText(getResources().getString(R.string.stop_sos));
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), false, Tourch.this);
                    Shared.getInstance().startFlashBlinkService(Feature.SOS.name(),getApplicationContext(), CameraBlinkFlashServices.class.getSimpleName());

                }
                else{
                    flashblinkcancel=true;
                    Shared.getInstance().saveBooleanToPreferences(getString(R.string.pref_call_off_key), true, Tourch.this);
                    stopService(new Intent(Tourch.this, CameraBlinkFlashServices.class));
                    sos.setText("Start SOS Light");
                    tourch.setEnabled(true);

                }


                break;

            case  R.id.startScreenlight:
                // Screen light opens ScreenLight without changing the torch or SOS state.
                startActivity(new Intent(Tourch.this,ScreenLight.class));
                break;


        }


    }

    @Override
    public void onBackPressed() {
        // Back only finishes the screen. onPause runs first and stops a running SOS.
        finish();
    }
}
