/*
 * Drives in-app billing for the remove-ads product through a singleton created on first use.
 * initiate must run first: it builds the billing helper and starts its asynchronous setup. On
 * success it queries the owned items and saves into SettingsPreferences whether remove-ads is
 * owned. startPurchaseFlow then launches a purchase from an activity, and the purchase listener
 * stores the unlock and broadcasts ACTION_REMOVE_ADS_PURCHASED. mContext is shared by all of these
 * paths and holds whichever context was set last.
 */
package common.Moreapp.adapter.config;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ContextThemeWrapper;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.velteno.callernameannouncer.pro.R;

public class InAppPurchaseManager {

    private Context mContext;
    public static volatile InAppPurchaseManager manager;
    private IabHelper mBillingHelper;
    /**
     * Stays false until setup reports success, and gates both the inventory query and purchases.
     */
    private boolean mIsBillingSetupSuccess;
    private AlertDialog mErrorDialog;


    boolean mIsPremium1Purchased = false;
    boolean mIsPremium2Purchased = false;
    boolean mIsPremium3Purchased = false;
    /**
     * Set from the inventory query; a completed purchase writes preferences and broadcasts but
     * leaves this field unchanged.
     */
    boolean mIsRemoveAdsPurchased = false;
    boolean mIsPremiumUserPurchased = false;
    boolean mSubscribedToInfiniteGas = false;

    public IabHelper getBillingHelper() {
        return mBillingHelper;
    }

    public static InAppPurchaseManager getInstance() {
        if (manager == null) {
            manager = new InAppPurchaseManager();
        }
        return manager;
    }

    private InAppPurchaseManager() {
    }

    public void setContext(Context mContext) {
        this.mContext = mContext;
    }

    public void initiate(Context context) {
        mContext = context;
        mBillingHelper = new IabHelper(context, AppConfig.base64EncodedPublicKey);
        mBillingHelper.enableDebugLogging(AppConfig.INAPP_PURCHASE_DEBUG_ENABLED);
        mBillingHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            public void onIabSetupFinished(IabResult result) {
                Log.d("TEST", "IAP Setup finished.");
                if (result.isSuccess()) {
                    mIsBillingSetupSuccess = true;
                    Log.d("TEST", "IAP Setup successful. Querying inventory.");
                    checkPurchases();
                } else {
                    // Cleared on failure, so startPurchaseFlow shows the error dialog instead of
                    // launching.
                    mIsBillingSetupSuccess = false;
                }
            }
        });
    }

    private void checkPurchases() {
        if (mIsBillingSetupSuccess) {
            mBillingHelper.queryInventoryAsync(mGotInventoryListener);
        }
    }

    public void startPurchaseFlow(Activity activity, String skuId) {
        mContext = activity;
        if (mIsBillingSetupSuccess) {
            if (mBillingHelper != null) {
                // Clears the helper's in-progress marker, so the launch is not refused while an
                // earlier asynchronous call is still flagged as running.
                mBillingHelper.flagEndAsync();
                Log.d("TEST", "IAP startPurchaseFlow ");
                mBillingHelper.launchPurchaseFlow(activity, skuId, AppConfig.REQUEST_PURCHASES_ADS, mPurchaseFinishedListener);
            }
        } else {
            showAlertDialog(activity, activity.getResources().getString(R.string.error), activity.getResources().getString(R.string.login_needed_message));
        }
    }

    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d("TEST", "IAP Query inventory finished.");

            if (mBillingHelper == null) {
                Log.d("TEST", "IAP mBillingHelper null");
                return;
            }

            // A failed query leaves the stored remove-ads setting as it was.
            if (result.isFailure()) {
                Log.d("TEST", "IAP Failed to query inventory: " + result);
                return;
            }

            Log.d("TEST", "IAP Query inventory was successful.");

            // Falls back to the application context when no caller has set one.
            if (mContext == null) {
                mContext = AppApplication.getAppContext();
            }


            if (mContext != null) {
                // The stored value is overwritten with the query result either way, so a product
                // that is no longer owned turns the setting back to false.
                mIsRemoveAdsPurchased = inventory.hasPurchase(AppConfig.SKU_PREMIUM1);
                SettingsPreferences.setRemoveAds(mContext, mIsRemoveAdsPurchased);
                Log.d("TEST", "IAP REMOVE ADS " + mIsRemoveAdsPurchased);
            } else {
                Log.d("TEST", "IAP mGotInventoryListener context null");
            }

        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase)
        {
            if (result.isFailure()) {
                Log.d("TEST", "IAP result.isFailure() ");
                return;
            }

            if (purchase == null) {
                return;
            }


            // Only the remove-ads SKU is acted on; any other purchase finishes with nothing
            // stored.
            if (purchase.getSku().equals(AppConfig.SKU_PREMIUM1)) {
                Log.d("TEST", "IAP setPremium1Purchased true ");
                SettingsPreferences.setRemoveAds(mContext,true);
                mContext.sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));
            }
        }
    };

    private Handler mHandler = new Handler() {

        public void handleMessage(Message message) {
            // Handles only message 1: it drops other queued copies of 1, broadcasts the purchase
            // action, then posts message 2 after 100 ms, which this handler ignores.
            if (message.what == 1) {
                mHandler.removeMessages(1);

                mContext.sendBroadcast(new Intent(AppConstants.ACTION_REMOVE_ADS_PURCHASED));
                mHandler.sendEmptyMessageDelayed(2, 100);
            }
        }
    };

    ///////////////////////////////
    /*    Utils                 */
    //////////////////////////////
    public void showAlertDialog(Activity mContext, String title, String errorMsg) {
        // The parameter mContext shadows the field, so the dialog is themed on the passed activity
        // and the field is left as it was.
        mErrorDialog = null;
        // Any exception while building or showing the dialog is swallowed, and no dialog appears.
        try {

            AlertDialog.Builder builder = null;
            // API 11 and later get the Holo light dialog theme; older versions fall back to the
            // plain light theme without a title bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                        android.R.style.Theme_Holo_Light_Dialog_NoActionBar));
            } else {
                builder = new AlertDialog.Builder(new ContextThemeWrapper(mContext,
                        android.R.style.Theme_Light_NoTitleBar));
            }

            builder.setMessage(errorMsg).setTitle(title);
            builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int id) {
                    dialog.dismiss();
                }
            });
            mErrorDialog = builder.create();
            mErrorDialog.show();
        } catch (Exception ex) {
        }
    }


}
