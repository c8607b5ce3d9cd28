package common.Moreapp.manager;

import android.util.Log;

import common.Moreapp.adapter.config.AppConstants;

/**
 * Debug logging that writes only while AppConstants.LOG_ENABLED is on.
 */
public class Logging {

    private static final String TAG = "TEST";

    public static void d(String message) {
        d(TAG, message);
    }

    public static void d(String tag, String message) {
        if (AppConstants.LOG_ENABLED) {
            Log.d(tag, message);
        }
    }
}
