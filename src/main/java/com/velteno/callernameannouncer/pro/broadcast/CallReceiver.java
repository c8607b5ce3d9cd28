/*
 * Reacts to phone state broadcasts. On RINGING it first starts the flash blink, then decides
 * whether to speak: a ringer that is not normal blocks speech unless announcing while silent is
 * on, and a number with no contact blocks it unless unknown numbers are announced. Every other
 * state stops CallServices and, when call flash is on, raises the off flag that the blink service
 * polls.
 */
package com.velteno.callernameannouncer.pro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.telephony.TelephonyManager;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.Utils.Feature;
import com.velteno.callernameannouncer.pro.Utils.Shared;
import com.velteno.callernameannouncer.pro.services.CallServices;
import com.velteno.callernameannouncer.pro.services.CameraBlinkFlashServices;

import common.Moreapp.adapter.config.SettingsPreferences;

/**
 * Follows the phone state: a ringing call starts CallServices with the caller's contact name, and
 * the flash blink where the call alert is on; answering or ending the call stops both.
 */
public class CallReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String state = intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        boolean flashOnCall = Shared.getInstance().getBooleanFromPreferences(context.getString(R.string.pref_flash_call_key), false, context);

        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) {
            if (flashOnCall) {
                // The off flag is cleared before the blink starts; if it were left true from an
                // earlier call, the blink loop would stop at its first check.
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
                Shared.getInstance().startFlashBlinkService(Feature.CALL.name(), context, CameraBlinkFlashServices.class.getSimpleName());
            }

            AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
            // The flash has already started above, so a silent or vibrating ringer still blinks
            // even when speech is skipped.
            if (audioManager.getRingerMode() != AudioManager.RINGER_MODE_NORMAL && !SettingsPreferences.isAnnounceSilentOn(context)) {
                return;
            }
            String number = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
            // A hidden number arrives with no extra and gets no lookup; both it and a number with
            // no contact end up with a null name.
            String name = number == null ? null : Shared.getInstance().getContactName(number, context);
            if (name == null && !SettingsPreferences.isUnknwonNumberAnnounceOn(context)) {
                return;
            }
            // A null name is passed on as it is; CallServices then speaks its unknown caller text.
            context.startService(new Intent(context, CallServices.class).putExtra(CallServices.EXTRA_CALLER_NAME, name));
        } else {
            // Both OFFHOOK and IDLE land here; stopping a service that is not running does
            // nothing.
            context.stopService(new Intent(context, CallServices.class));
            if (flashOnCall) {
                Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), true, context);
            }
        }
    }
}
