// Stand-in for Google Play Billing's purchase, as the store stand-in makes it: completed, with a token,
// an original JSON that names its SKU and token, and the store's signature of that JSON.
package com.android.billingclient.api;

import java.util.ArrayList;
import java.util.List;

public class Purchase {

    public interface PurchaseState {
        int PURCHASED = 1;
    }

    private final String mSku;
    private final String mPurchaseToken;
    private final String mOriginalJson;
    private final String mSignature;
    /**
     * Acknowledging changes this object in place; a real Purchase keeps its parsed state until
     * queried again.
     */
    boolean mAcknowledged = false;

    Purchase(String sku, String purchaseToken, String originalJson, String signature) {
        mSku = sku;
        mPurchaseToken = purchaseToken;
        mOriginalJson = originalJson;
        mSignature = signature;
    }

    /** The store stand-in has no pending payments: its purchases are complete when made. */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public ArrayList<String> getSkus() {
        ArrayList<String> skus = new ArrayList<>();
        skus.add(mSku);
        return skus;
    }

    public String getPurchaseToken() {
        return mPurchaseToken;
    }

    public String getOriginalJson() {
        return mOriginalJson;
    }

    public String getSignature() {
        return mSignature;
    }

    public boolean isAcknowledged() {
        return mAcknowledged;
    }

    public static class PurchasesResult {
        private final List<Purchase> mPurchases;

        PurchasesResult(List<Purchase> purchases) {
            mPurchases = purchases;
        }

        public List<Purchase> getPurchasesList() {
            return mPurchases;
        }
    }
}
