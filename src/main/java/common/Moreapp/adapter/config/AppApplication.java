package common.Moreapp.adapter.config;

import android.app.Application;
import android.content.Context;

/**
 * The application: keeps its context for code that has none, and sets up billing only while the
 * remove-ads purchase is enabled.
 */
public class AppApplication extends Application {

    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        mAppContext = getApplicationContext();
        if (AppConstants.INAPP_PURCHASE_ENABLED) {
            InAppPurchaseManager.getInstance().initiate(mAppContext);
        }
    }

    public static Context getAppContext() {
        return mAppContext;
    }
}
