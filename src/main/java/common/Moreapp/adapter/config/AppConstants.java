/*
 * Collects app-wide constants used across the program: the database file name, grid column count,
 * logging and ad switches, a list of test devices, storage path fragments and broadcast action
 * names. Each value is a compile-time constant, so changing one means rebuilding every class that
 * reads it.
 */
package common.Moreapp.adapter.config;

public class AppConstants {

    /**
     * File name of the app's database; changing it makes the app use a different file.
     */
    public static final String DATABASE_NAME = "callernameannouncer.db";

    public static final String OWN_PACKAGE = "com.velteno.callernameannouncer.pro";
    public static final int GRID_COUNT = 2;

    public static final boolean LOG_ENABLED = false;   // false : Log disable


    public static final boolean TEST_DEVICES_ADS_ENABLED = true;
    public static final String TEST_DEVICE_P = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_N = "2E968C604359DBB0BB617CC750EDB55D";
    public static final String TEST_DEVICE_LW = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_LB = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_V = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_C = "9B46CCBE277E7CB141341DB5B18A94BB";
    public static final String TEST_DEVICE_CD = "2B711E83333465A03C89F5695390E60A";


    /**
     * Gathers the seven TEST_DEVICE values above into one array, in the order LW, N, P, LB, V, C,
     * CD.
     */
    public static final String[] TEST_DEVICES = {
            TEST_DEVICE_LW,      // LW
            TEST_DEVICE_N,       // N
            TEST_DEVICE_P,       // P
            TEST_DEVICE_LB,      // LB
            TEST_DEVICE_V,       // V
            TEST_DEVICE_C,       // C
            TEST_DEVICE_CD       // CD
    };


    /*
    * turn on /off "Remove ads" functionality
    */
    public static final boolean INAPP_PURCHASE_ENABLED = false;


    // Ads  Data
    public static final long ADS_FETCH_DUARION = 24 * 60 * 60 * 1000;  // one day
    /**
     * Follows TEST_DEVICES_ADS_ENABLED, so it is true while that flag is true, and turning that
     * flag off also turns off this default.
     */
    public static final boolean DEFAULT_ADS_NEED_TO_SHOW = TEST_DEVICES_ADS_ENABLED; //  default have to show ads : true for first time
    public static final boolean DEFAULT_INTESTIAL_NEED_TO_SHOW = true;

    public static final String DIRECTORY_PATH = "/callernameannouncer/image/";

    /**
     * The text of an empty JSON array.
     */
    public static final String EMPTY_ARRAY = "[]";

    public static final boolean DEFAULT_REMOVE_ADS = false;

    /**
     * Broadcast by InAppPurchaseManager after a remove-ads purchase; receivers must register for
     * this exact string.
     */
    public static final String ACTION_REMOVE_ADS_PURCHASED = "android.action.ACTION_REMOVE_ADS_PURCHASED";
    public static final String ACTION_RENAME = "action.ACTION_RENAME";

    public static final String THUMBNAILS_DIRECTORY = ".thumbnails";
    public static final String ANDROID_DIRECTORY = "Android/data/";
    public static final String STORAGE_SECONDARY = "SECONDARY_STORAGE";
    public static final String STORAGE_DIRECTORY = "/storage";
    public static final String STORAGE_EMULATED_DIRECTORY = "/storage/emulated";
    public static final String STORAGE_USBOTG_DIRECTORY = "/storage/usbotg";
    public static final String STORAGE_SDCARD1_DIRECTORY = "/storage/sdcard1";

    public static final String COLON = ":";
    public static final String SPACE = " ";

}
