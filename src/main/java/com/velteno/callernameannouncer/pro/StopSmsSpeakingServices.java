/*
 * A screen with no layout that stops SMSServices as soon as it is created and then finishes, so
 * opening it does nothing but end that service.
 */
package com.velteno.callernameannouncer.pro;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velteno.callernameannouncer.pro.services.SMSServices;

public class StopSmsSpeakingServices extends Activity{
    Context context ;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        context.stopService(new Intent(context, SMSServices.class));
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
