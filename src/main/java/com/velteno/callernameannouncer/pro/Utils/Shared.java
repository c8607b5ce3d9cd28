package com.velteno.callernameannouncer.pro.Utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

/**
 * Shared helpers of the flash features and the announcers: flags in the default preferences, the
 * start of the blink service and the contact lookup.
 */
public class Shared {

    /**
     * Extra of the blink service's intent that holds the Feature name.
     */
    public static final String EXTRA_MODE = "mode";

    private static Shared instance;

    public static Shared getInstance() {
        if (instance == null) {
            instance = new Shared();
        }
        return instance;
    }

    private Shared() {
    }

    public void saveBooleanToPreferences(String key, boolean value, Context context) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean(key, value).commit();
    }

    public boolean getBooleanFromPreferences(String key, boolean defaultValue, Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context).getBoolean(key, defaultValue);
    }

    /**
     * Starts the service of that simple name in the app's services package, handing it the mode.
     */
    public void startFlashBlinkService(String mode, Context context, String serviceName) {
        Intent intent = new Intent();
        intent.setClassName(context, context.getPackageName() + ".services." + serviceName);
        intent.putExtra(EXTRA_MODE, mode);
        context.startService(intent);
    }

    /**
     * The display name of the contact with that number, or null where it is no contact.
     */
    public String getContactName(String number, Context context) {
        // Without the contacts permission the query throws, and every number counts as unknown.
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            Cursor cursor = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null) {
                try {
                    return cursor.moveToFirst() ? cursor.getString(0) : null;
                } finally {
                    cursor.close();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
