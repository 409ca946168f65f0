// Stand-in for Google Play Billing's result of a call.
package com.android.billingclient.api;

public class BillingResult {

    private int mResponseCode;

    public int getResponseCode() {
        return mResponseCode;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingResult mResult = new BillingResult();

        public Builder setResponseCode(int responseCode) {
            mResult.mResponseCode = responseCode;
            return this;
        }

        /**
         * Returns one shared instance; the real one builds anew.
         */
        public BillingResult build() {
            return mResult;
        }
    }
}
