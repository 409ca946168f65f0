// Stand-in for Google Play Billing's consume parameters.
package com.android.billingclient.api;

public class ConsumeParams {

    private String mPurchaseToken;

    String getPurchaseToken() {
        return mPurchaseToken;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final ConsumeParams mParams = new ConsumeParams();

        public Builder setPurchaseToken(String purchaseToken) {
            mParams.mPurchaseToken = purchaseToken;
            return this;
        }

        /**
         * Checks no token; the real builder throws without one.
         */
        public ConsumeParams build() {
            return mParams;
        }
    }
}
