// Stand-in for Google Play Billing's purchase history record.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.Collections;

public class PurchaseHistoryRecord {

    private final String mSku;
    private final String mOriginalJson;
    private final String mSignature;

    PurchaseHistoryRecord(String sku, String originalJson, String signature) {
        mSku = sku;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    /**
     * Returns the stored SKU; the real record reads it from the JSON.
     */
    public ArrayList<String> getSkus() {
        return new ArrayList<>(Collections.singletonList(mSku));
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }
}
