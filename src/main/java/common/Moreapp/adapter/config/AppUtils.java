/*
 * Static helpers that share no state. Links and the feedback mail go through the private
 * startActivity, which logs the failure where no app can take the intent. The rating link is built
 * from the app's own package name.
 */
package common.Moreapp.adapter.config;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.velteno.callernameannouncer.pro.R;

import common.Moreapp.manager.MoreAppActivity;

/**
 * Helpers that every screen shares: the ad switch and banner, and the menu's links and dialogs.
 */
public class AppUtils {

    /**
     * Ads show while the banner flag is on and ad removal has not been bought.
     */
    public static boolean isBannerAdsNeedToShow(Context context) {
        // The remove-ads purchase overrides the banner flag: once it is bought, no banner shows.
        return SettingsPreferences.isBannerAdsNeedToShow(context) && !SettingsPreferences.isRemoveAds(context);
    }

    public static void setAdsView(Context context, RelativeLayout container, String adUnitId) {
        // A new AdView is made on each call, so calling this twice on one container adds two
        // banners.
        AdView adView = new AdView(context);
        adView.setAdUnitId(adUnitId);
        container.addView(adView);
        adView.loadAd(new AdRequest.Builder().build());
    }

    public static void updateRateClicked(Context context) {
        launchUrl(context, "market://details?id=" + context.getPackageName());
    }

    public static void moreAppClicked(Context context) {
        context.startActivity(new Intent(context, MoreAppActivity.class));
    }

    public static void sendFeedbackByEmail(Context context) {
        // ACTION_SENDTO with a mailto URI limits the choice to mail apps, with the address from
        // AppConfig.EMAIL and the app name as subject.
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + AppConfig.EMAIL));
        intent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
        startActivity(context, intent);
    }

    public static void showAbout(Context context) {
        // It starts empty so that the dialog still shows "Version " when the package lookup fails.
        String version = "";
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        new AlertDialog.Builder(context)
                .setTitle(context.getString(R.string.app_name))
                .setMessage("Version " + version)
                .setPositiveButton(context.getString(R.string.ok), null)
                .show();
    }

    public static void launchUrl(Context context, String url) {
        startActivity(context, new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private static void startActivity(Context context, Intent intent) {
        // A link that no installed app can open is only logged.
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean isInternetConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as not connected, as does a network that is
        // still connecting.
        return networkInfo != null && networkInfo.isConnected();
    }
}
