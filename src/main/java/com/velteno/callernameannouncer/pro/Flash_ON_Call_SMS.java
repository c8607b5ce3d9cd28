/*
 * Shows two switches for the call and SMS flash alerts and stores them as booleans in the default
 * preferences through Shared. The keys come from string resources, the same ones CallReceiver and
 * SMSReceiver read. Both switches are off until first saved.
 */
package com.velteno.callernameannouncer.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;

import com.velteno.callernameannouncer.pro.Utils.Shared;

/**
 * Flash alert switches: CallReceiver and SMSReceiver blink the flash while they are on.
 */
public class Flash_ON_Call_SMS extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        initSwitch(R.id.flash_call_switch, getString(R.string.pref_flash_call_key));
        initSwitch(R.id.flash_sms_switch, getString(R.string.pref_flash_sms_key));
    }

    private void initSwitch(int id, String key) {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(id);
        switchCompat.setTag(key);
        // The value is read before the listener is attached, so showing it does not save it again.
        switchCompat.setChecked(Shared.getInstance().getBooleanFromPreferences(key, false, this));
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The tag holds the preference key set in initSwitch.
        Shared.getInstance().saveBooleanToPreferences((String) buttonView.getTag(), isChecked, this);
    }
}
