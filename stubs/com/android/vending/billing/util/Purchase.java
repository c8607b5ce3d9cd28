// Stand-in for the Play billing helper's purchase (a billing service, not rebuilt): the stand-in
// helper never makes one.
package com.android.vending.billing.util;

public class Purchase {

    private final String sku;

    public Purchase(String sku) {
        this.sku = sku;
    }

    public String getSku() {
        return sku;
    }
}
