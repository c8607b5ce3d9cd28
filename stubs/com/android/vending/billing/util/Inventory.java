// Stand-in for the Play billing helper's inventory (a billing service, not rebuilt): it never holds
// a purchase.
package com.android.vending.billing.util;

public class Inventory {

    public boolean hasPurchase(String sku) {
        return false;
    }
}
