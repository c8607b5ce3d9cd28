package common.Moreapp.adapter.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Purchase;
import com.velteno.callernameannouncer.pro.MainActivityNew;
import com.velteno.callernameannouncer.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class InAppPurchaseManagerTest {

    @Test
    public void removeAdsEndsUnpaidThroughTheStandInAndACompletedPurchaseHidesTheAd() {
        // Clears the shared singleton so a manager left by an earlier test is not reused.
        InAppPurchaseManager.manager = null;
        MainActivityNew main = Robolectric.buildActivity(MainActivityNew.class).setup().get();
        InAppPurchaseManager purchases = InAppPurchaseManager.getInstance();

        purchases.startPurchaseFlow(main, AppConfig.SKU_PREMIUM1);
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(main.getString(R.string.error), shadowOf(error).getTitle());
        assertEquals(main.getString(R.string.login_needed_message), shadowOf(error).getMessage());

        purchases.initiate(main);
        purchases.startPurchaseFlow(main, AppConfig.SKU_PREMIUM1);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(SettingsPreferences.isRemoveAds(main));
        assertEquals(View.VISIBLE, main.findViewById(R.id.nativeadview).getVisibility());

        // The store answers paid, as only a test makes it.
        purchases.mPurchaseFinishedListener.onIabPurchaseFinished(new IabResult(0, "paid"), new Purchase(AppConfig.SKU_PREMIUM1));
        // Response code 0 counts as success, so once the posted work runs, the preference is saved
        // and nativeadview is hidden.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(SettingsPreferences.isRemoveAds(main));
        assertEquals(View.GONE, main.findViewById(R.id.nativeadview).getVisibility());
    }
}
