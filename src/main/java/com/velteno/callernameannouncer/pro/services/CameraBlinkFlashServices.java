package com.velteno.callernameannouncer.pro.services;

import android.app.Service;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Handler;
import android.os.IBinder;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.Utils.Feature;
import com.velteno.callernameannouncer.pro.Utils.Shared;

/**
 * Blinks the camera flash in the pattern of the Feature named by the start intent: SOS and CALL
 * over and over, SMS once. It stops when pref_call_off_key turns true or the service is stopped,
 * and then puts the flash out and releases the camera.
 */
public class CameraBlinkFlashServices extends Service {

    /**
     * Milliseconds of light and of dark in turn: three short, three long, three short.
     */
    private static final long[] SOS_PATTERN = {200, 200, 200, 200, 200, 600, 600, 200, 600, 200, 600, 600, 200, 200, 200, 200, 200, 1400};
    private static final long[] CALL_PATTERN = {300, 300};
    private static final long[] SMS_PATTERN = {200, 200, 200, 200, 200, 200};

    private final Handler handler = new Handler();
    private Camera mCamera;
    private Camera.Parameters params;
    private long[] pattern;
    private boolean repeat;
    private int step;

    private final Runnable blink = new Runnable() {
        @Override
        public void run() {
            boolean callOff = Shared.getInstance().getBooleanFromPreferences(getString(R.string.pref_call_off_key), false, CameraBlinkFlashServices.this);
            if (callOff || (!repeat && step == pattern.length)) {
                stopSelf();
                return;
            }
            step %= pattern.length;
            setFlash(step % 2 == 0);
            handler.postDelayed(this, pattern[step++]);
        }
    };

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String mode = intent.getStringExtra(Shared.EXTRA_MODE);
        if (Feature.SOS.name().equals(mode)) {
            pattern = SOS_PATTERN;
            repeat = true;
        } else if (Feature.SMS.name().equals(mode)) {
            pattern = SMS_PATTERN;
            repeat = false;
        } else {
            pattern = CALL_PATTERN;
            repeat = true;
        }
        step = 0;
        handler.removeCallbacks(blink);
        try {
            if (mCamera == null) {
                mCamera = Camera.open();
                params = mCamera.getParameters();
                mCamera.startPreview();
            }
            handler.post(blink);
        } catch (Exception e) {
            // No camera, or one that another app holds: there is nothing to blink.
            e.printStackTrace();
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    private void setFlash(boolean on) {
        params.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        mCamera.setParameters(params);
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(blink);
        if (mCamera != null) {
            try {
                setFlash(false);
                mCamera.stopPreview();
                mCamera.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mCamera = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
