package com.velteno.callernameannouncer.pro.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.provider.Telephony;
import android.telephony.SmsMessage;

import com.velteno.callernameannouncer.pro.R;
import com.velteno.callernameannouncer.pro.Utils.Feature;
import com.velteno.callernameannouncer.pro.Utils.Shared;
import com.velteno.callernameannouncer.pro.services.CameraBlinkFlashServices;
import com.velteno.callernameannouncer.pro.services.SMSServices;

/**
 * Receives incoming SMS: it leaves the sender's contact name ("Unknown" for a number that is no
 * contact) and the text for SMSServices, starts it, and blinks the flash where the SMS alert is on.
 */
public class SMSReceiver extends BroadcastReceiver {

    public static String senderNum;
    public static String message;

    @Override
    public void onReceive(Context context, Intent intent) {
        SmsMessage[] messages = Telephony.Sms.Intents.getMessagesFromIntent(intent);
        if (messages == null || messages.length == 0) {
            return;
        }
        // A long SMS arrives in parts, all from the same sender.
        StringBuilder text = new StringBuilder();
        for (SmsMessage part : messages) {
            text.append(part.getMessageBody());
        }
        String name = Shared.getInstance().getContactName(messages[0].getOriginatingAddress(), context);
        senderNum = name != null ? name : "Unknown";
        message = text.toString();

        // SMSServices speaks when it is created, so a running one is stopped first.
        context.stopService(new Intent(context, SMSServices.class));
        context.startService(new Intent(context, SMSServices.class));

        if (Shared.getInstance().getBooleanFromPreferences(context.getString(R.string.pref_flash_sms_key), false, context)) {
            Shared.getInstance().saveBooleanToPreferences(context.getString(R.string.pref_call_off_key), false, context);
            Shared.getInstance().startFlashBlinkService(Feature.SMS.name(), context, CameraBlinkFlashServices.class.getSimpleName());
        }
    }
}
