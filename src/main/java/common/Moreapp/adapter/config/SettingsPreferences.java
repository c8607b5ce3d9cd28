/*
 * Persists the app's user settings and ad flags as typed values in one private SharedPreferences
 * file, "appLock_pref", through pairs of static setters and getters that share that file. Each
 * setter opens the file, puts one key and commits it synchronously, and each getter reads the same
 * key back with a fixed fallback that applies until a setter has run. No call order is required: a
 * getter called before any setter returns its default. The getters for the message and name
 * prefixes take their fallback from string resources.
 */
package common.Moreapp.adapter.config;

import android.content.Context;
import android.content.SharedPreferences;

import com.velteno.callernameannouncer.pro.R;

public class SettingsPreferences {
    /**
     * Name of the preferences file that every method here reads and writes; changing it would hide
     * all previously saved settings, and each getter would fall back to its default.
     */
    private static final String PREFS = "appLock_pref";
    private static final String CURRENT_INSTALL = "current_install";
    private static final String IS_FIRST = "is_first";
    private static final String WA_SPEAK_ON = "wa_speak_on";
    private static final String WA_ANNOUNCE_ON = "wa_announce_on";
    private static final String IS_ANNOUNCE_SILENT = "is_announce_silent";
    private static final String MSG_PREFIX = "msg_prefix";
    private static final String TIME_SPEAK = "time_speak";
    private static final String UNKNOWN_ANNOUNCE = "unknown_announce";
    /**
     * Public, unlike most keys, so code outside this class can refer to these two key names
     * directly.
     */
    public static final String IS_ADS_NEEDS_TO_SHOW = "is_ads_needs_to_show";
    public static final String REMOVE_ADS = "remove_ads";
    private static final String IS_ADS_FETCH = "is_ads_fetch";
    private static final String NAME_PREFIX = "name_prefix";


    public static void setWhatsAppMessageSpeakOn(Context context, boolean status) {
        // MODE_PRIVATE limits the file to this app. Android returns the same cached instance for
        // the same name, so opening it again on each call does not reread the file every time.
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(WA_SPEAK_ON, status);
        // commit() writes to disk synchronously on the calling thread before returning, so the
        // value is persisted by the time this method ends; every setter below follows the same
        // pattern.
        prefEditor.commit();
    }

    public static boolean isWhatsAppMessageSpeakOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Off until set, like the announce and silent flags below.
        return prefs.getBoolean(WA_SPEAK_ON, false);
    }

    public static void setWhatsAppMessageAnnounceOn(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(WA_ANNOUNCE_ON, status);
        prefEditor.commit();
    }

    public static boolean isWhatsAppMessageAnnounceOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(WA_ANNOUNCE_ON, false);
    }

    public static void setAnnounceSilentOn(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(IS_ANNOUNCE_SILENT, status);
        prefEditor.commit();
    }

    public static boolean isAnnounceSilentOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_ANNOUNCE_SILENT, false);
    }

    public static void setMessagePrefix(Context context, String message) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        // Storing null removes the key, after which getMessagePrefix falls back to the resource
        // hint again.
        prefEditor.putString(MSG_PREFIX, message);
        prefEditor.commit();
    }

    public static String getMessagePrefix(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // The fallback is resolved from resources on each read, so it follows the current locale
        // until a prefix is stored; a stored empty string is returned as is and is not replaced by
        // the hint.
        return prefs.getString(MSG_PREFIX, context.getResources().getString(R.string.msg_prefix_hint));
    }

    public static void setNamePrefix(Context context, String message) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(NAME_PREFIX, message);
        prefEditor.commit();
    }

    public static String getNamePrefix(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Same fallback rule as getMessagePrefix, using the name prefix resource instead.
        return prefs.getString(NAME_PREFIX, context.getResources().getString(R.string.name_prefix_hint));
    }

    /**
     * Kept as a String rather than a number, so callers must parse it; any text is stored without
     * checks.
     */
    public static void setTimeAnnounceValue(Context context, String number) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putString(TIME_SPEAK, number);
        prefEditor.commit();
    }

    public static String getTimeAnnounceValue(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns the string "2" when nothing has been stored yet.
        return prefs.getString(TIME_SPEAK, "2");
    }

    public static void setUnknwonNumberAnnounceOn(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(UNKNOWN_ANNOUNCE, status);
        prefEditor.commit();
    }

    public static boolean isUnknwonNumberAnnounceOn(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to true, so this flag reads as on until a caller stores false.
        return prefs.getBoolean(UNKNOWN_ANNOUNCE, true);
    }

    public static void setCurrentInstallTime(Context context, long status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putLong(CURRENT_INSTALL, status);
        prefEditor.commit();
    }

    public static long getCurrentInstallTime(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Returns 0 when never stored, which lets callers tell that no install time has been saved
        // yet.
        return prefs.getLong(CURRENT_INSTALL, 0);
    }

    public static void setFirstTimeUser(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(IS_FIRST, status);
        prefEditor.commit();
    }

    public static boolean isFirstTimeUser(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // True until something stores false, so a fresh install or cleared app data reads as a
        // first-time user.
        return prefs.getBoolean(IS_FIRST, true);
    }


    public static void setSponserAdsFetch(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(IS_ADS_FETCH, status);
        prefEditor.commit();
    }

    public static boolean isSponserAdsFetch(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Defaults to true, like isBannerAdsNeedToShow below, while isRemoveAds defaults to false;
        // these three flags are separate keys, and nothing here ties one to another.
        return prefs.getBoolean(IS_ADS_FETCH, true);
    }

    public static void setBannerAdsNeedToShow(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(IS_ADS_NEEDS_TO_SHOW, status);
        prefEditor.commit();
    }

    public static boolean isBannerAdsNeedToShow(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(IS_ADS_NEEDS_TO_SHOW, true);
    }

    public static void setRemoveAds(Context context, boolean status) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefEditor = prefs.edit();
        prefEditor.putBoolean(REMOVE_ADS, status);
        prefEditor.commit();
    }

    public static boolean isRemoveAds(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        return prefs.getBoolean(REMOVE_ADS, false);
    }

}
