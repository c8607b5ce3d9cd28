/*
 * Edits the SMS announcing settings. initSwitch binds three switches to boolean keys of the
 * "Announce_ON_SMS" preferences, and each switch carries its key as a tag so that one listener can
 * save any of them. The name for unknown senders lives in the same preferences, while both
 * prefixes go through SettingsPreferences. Switch changes are committed immediately; the three
 * texts are written only in onPause.
 */
package com.velteno.callernameannouncer.pro;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.SwitchCompat;
import android.widget.CompoundButton;
import android.widget.EditText;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * SMS announcing settings over the keys that SMSServices reads; the texts are saved when the screen
 * is left.
 */
public class Announce_sms extends AppCompatActivity implements CompoundButton.OnCheckedChangeListener {

    private SharedPreferences sharedPreferences;
    private EditText unknownName, namePrefix, messagePrefix;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_announce_sms);
        // This is the same preferences file that SelectLanguage and CallServices use, so these
        // keys sit beside the language and voice settings.
        sharedPreferences = getSharedPreferences("Announce_ON_SMS", MODE_PRIVATE);

        initSwitch(R.id.sms_switch, "sms");
        initSwitch(R.id.sms_content_switch, "announce_sms_content_pref");
        initSwitch(R.id.unknown_sms_switch, "Announce_unknow_pref_switch_sms");

        unknownName = (EditText) findViewById(R.id.unknown_name);
        namePrefix = (EditText) findViewById(R.id.name_prefix);
        messagePrefix = (EditText) findViewById(R.id.msg_prefix);
        // Until the key is first saved, the field shows the default given here, trailing space
        // included.
        unknownName.setText(sharedPreferences.getString("Specific_name_4_unknown_sms", "an unknown "));
        namePrefix.setText(SettingsPreferences.getNamePrefix(this));
        messagePrefix.setText(SettingsPreferences.getMessagePrefix(this));
    }

    /**
     * The switch shows its key's value, on by default, and carries the key as its tag.
     */
    private void initSwitch(int id, String key) {
        SwitchCompat switchCompat = (SwitchCompat) findViewById(id);
        switchCompat.setTag(key);
        // The check is set before the listener is attached, so reading the value does not save it
        // back.
        switchCompat.setChecked(sharedPreferences.getBoolean(key, true));
        switchCompat.setOnCheckedChangeListener(this);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The key comes from the tag that initSwitch set; commit writes synchronously, so the
        // value is stored before anything reads it next.
        sharedPreferences.edit().putBoolean((String) buttonView.getTag(), isChecked).commit();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // All three texts are saved on every pause, whether or not they were edited.
        sharedPreferences.edit().putString("Specific_name_4_unknown_sms", unknownName.getText().toString()).commit();
        SettingsPreferences.setNamePrefix(this, namePrefix.getText().toString());
        SettingsPreferences.setMessagePrefix(this, messagePrefix.getText().toString());
    }
}
