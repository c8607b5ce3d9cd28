/*
 * Holds fixed settings for ads, the remove-ads product, billing setup and contact links.
 */
package common.Moreapp.adapter.config;

public class AppConfig {

    // Ads id
    public static final String ADMOB_ADS_ID = "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    public static final String INTERSTITIAL_ADS_ID = "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    public static final String SKU_PREMIUM1 = "com.velteno.callernameannouncer.pro.removeads";
    public static final String base64EncodedPublicKey = "";

    public static final String EMAIL = "support@developer.example";
    public static final String FB_PAGE = "https://social.example/developer-page";
    public static final String PRIVACY_POLICY = "https://policy.example/privacy";
    public static final String MORE_APP = "Example Studio";

    /**
     * Passed to the billing helper to turn its debug logging on or off.
     */
    public static final boolean INAPP_PURCHASE_DEBUG_ENABLED = false;          // For debug true

    /**
     * Request code given to the purchase flow in InAppPurchaseManager, which ties the returned
     * activity result to that flow.
     */
    public static final int REQUEST_PURCHASES_ADS = 1001;
}
