/*
 * Lets the user edit the call announcing settings that SettingsPreferences keeps. onCreate reads
 * the saved values into two switches and a text field. Switch changes are saved as soon as they
 * happen. The times text is saved only in onPause, so an edit takes effect once the screen is left
 * or covered.
 */
package com.velteno.callernameannouncer.pro;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.EditText;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * Call announcing settings: unknown numbers, announcing while the ringer is silent or on vibrate,
 * and how many times the name is spoken (saved when the screen is left).
 */
public class Announce_ONCALL extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SwitchCompat unknownNumberSwitch, silentSwitch;
    private EditText announceTimes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_oncall);
        unknownNumberSwitch = (SwitchCompat) findViewById(R.id.unknown_number_switch);
        silentSwitch = (SwitchCompat) findViewById(R.id.silent_switch);
        announceTimes = (EditText) findViewById(R.id.announce_times);

        unknownNumberSwitch.setChecked(SettingsPreferences.isUnknwonNumberAnnounceOn(this));
        silentSwitch.setChecked(SettingsPreferences.isAnnounceSilentOn(this));
        announceTimes.setText(SettingsPreferences.getTimeAnnounceValue(this));
        // Listeners are attached only after the saved values are set, so these setChecked calls do
        // not fire onCheckedChanged and write the value just read back again.
        unknownNumberSwitch.setOnCheckedChangeListener(this);
        silentSwitch.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Both switches share this one listener and are told apart by view id; any other id falls
        // through and is ignored.
        switch (buttonView.getId()) {
            case R.id.unknown_number_switch:
                SettingsPreferences.setUnknwonNumberAnnounceOn(this, isChecked);
                break;
            case R.id.silent_switch:
                SettingsPreferences.setAnnounceSilentOn(this, isChecked);
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The text is stored as typed, with no check that it is a number; CallServices parses it
        // later, and the test shows that empty text makes it speak nothing.
        SettingsPreferences.setTimeAnnounceValue(this, announceTimes.getText().toString());
    }
}
