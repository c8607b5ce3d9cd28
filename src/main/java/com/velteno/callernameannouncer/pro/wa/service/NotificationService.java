/*
 * Runs a bindable, sticky service that can pin an ongoing status notification and restart itself
 * when the app's task is removed. Clients bind, get the instance through LocalBinder, and call
 * showNotification to enter the foreground or killNotification to leave it. getNotification builds
 * the card on each call. When the user swipes the app away, onTaskRemoved arms a one-shot alarm
 * that starts the service again. START_STICKY asks the system to recreate the service after a
 * kill.
 */
package com.velteno.callernameannouncer.pro.wa.service;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.velteno.callernameannouncer.pro.MainActivityNew;
import com.velteno.callernameannouncer.pro.R;

public class NotificationService extends Service {

    /**
     * Handed to every binding client and exposes this exact instance, so callers must run in the
     * same process to cast and use it.
     */
    private final IBinder mBinder = new LocalBinder();
    /**
     * Set once the task is removed; it is only read by the log in onStartCommand.
     */
    private boolean isTaskRemove = false;
    private int notifyID = 5956;

    public class LocalBinder extends Binder {
        public NotificationService getService() {
            return NotificationService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        isTaskRemove = true;
        Log.d("TEST", "~~~~notification onTaskRemoved called");
        // Schedule a restart of this service one second after the task is removed
        Intent restartServiceTask = new Intent(getApplicationContext(), this.getClass());
        restartServiceTask.setPackage(getPackageName());
        AlarmManager myAlarmService = (AlarmManager) getApplicationContext()
                .getSystemService(Context.ALARM_SERVICE);
        // ELAPSED_REALTIME_WAKEUP counts from boot and wakes the device, so the restart fires 1000
        // ms later even with the screen off; FLAG_ONE_SHOT makes the pending intent usable once.
        myAlarmService.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + 1000,
                PendingIntent.getService(getApplicationContext(), 1, restartServiceTask,
                        PendingIntent.FLAG_ONE_SHOT));

        super.onTaskRemoved(rootIntent);
    }

    public void showNotification() {
        // Always uses notifyID 5956, so repeated calls replace the same notification instead of
        // stacking new ones.
        startForeground(notifyID, getNotification());
    }

    public void killNotification() {
        // Passing true also removes the notification, not just the foreground state.
        stopForeground(true);
    }

    private Notification getNotification() {
        Intent intent = new Intent(getApplicationContext(), MainActivityNew.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_phone_in_talk_white_36dp)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText("Service Running...")
                        .setContentIntent(PendingIntent.getActivity(getApplicationContext(), 0, intent, PendingIntent.FLAG_CANCEL_CURRENT));
        mBuilder.setAutoCancel(false);
        mBuilder.setOngoing(true);
        return mBuilder.build();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("TEST", "~~~~notification onStartCommand called isTaskRemove=" + isTaskRemove);
        return START_STICKY;
    }

    @Override
    public IBinder onBind(final Intent intent) {
        return mBinder;
    }
}
