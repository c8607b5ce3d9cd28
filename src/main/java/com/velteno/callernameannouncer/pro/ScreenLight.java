/*
 * Shows the white screen layout with the window's brightness forced to full for this window only,
 * and hides the action bar.
 */
package com.velteno.callernameannouncer.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

/**
 * A plain white screen at full brightness.
 */
public class ScreenLight extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_light);
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
        getWindow().setAttributes(layoutParams);
        try {
            // Where the theme has no action bar this returns null and hide throws; the catch logs
            // it and the screen still shows.
            getSupportActionBar().hide();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
}
