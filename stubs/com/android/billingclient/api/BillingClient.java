// Stand-in for Google Play Billing's client and the store behind it. The store lists its own SKUs with
// display prices and answers unpaid: a purchase goes through only after a test's own call to
// setPaying(true); otherwise the buyer leaves the payment sheet (USER_CANCELED). It keeps the owned
// purchases (ITEM_ALREADY_OWNED while one is), consumes and acknowledges them, and keeps the latest
// purchase of each SKU as history. The account belongs to the device: a new application starts with an
// empty, unpaid one. Answers come on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ERROR = 6;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface SkuType {
        String INAPP = "inapp";
    }

    /** The store's own listing: SKU and display price. */
    private static final Map<String, String> LISTING = new LinkedHashMap<>();

    static {
        LISTING.put("games.spearmint.tileslide.coins", "$0.99");
        LISTING.put("games.spearmint.tileslide.removeads", "$2.99");
    }

    private static Context sDevice = null;
    private static boolean sPaying = false;
    private static KeyPair sKeys = null;
    private static final Map<String, Purchase> sOwned = new LinkedHashMap<>();
    private static final Map<String, PurchaseHistoryRecord> sHistory = new LinkedHashMap<>();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener mListener;

    private BillingClient(Context context, PurchasesUpdatedListener listener) {
        mListener = listener;
        if (sDevice != context.getApplicationContext()) {
            sDevice = context.getApplicationContext();
            sPaying = false;
            sOwned.clear();
            sHistory.clear();
        }
    }

    /** Whether the buyer pays in the payment sheet. */
    public static void setPaying(boolean paying) {
        sPaying = paying;
    }

    public static Builder newBuilder(Context context) {
        return new Builder(context);
    }

    public static class Builder {
        private final Context mContext;
        private PurchasesUpdatedListener mListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            mListener = listener;
            return this;
        }

        /**
         * Builds without the checks of the real builder, which throws when no listener is set or
         * pending purchases were not enabled; enablePendingPurchases here does nothing.
         */
        public BillingClient build() {
            return new BillingClient(mContext, mListener);
        }
    }

    private static BillingResult result(int responseCode) {
        return BillingResult.newBuilder().setResponseCode(responseCode).build();
    }

    /** The store answers a moment after the app connects. */
    public void startConnection(BillingClientStateListener listener) {
        mHandler.postDelayed(() -> listener.onBillingSetupFinished(result(BillingResponseCode.OK)), 100);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList())
            if (LISTING.containsKey(sku)) details.add(new SkuDetails(sku, LISTING.get(sku)));
        mHandler.post(() -> listener.onSkuDetailsResponse(result(BillingResponseCode.OK), details));
    }

    /**
     * Opens no payment screen, unlike the real client; the outcome is settled at once and only
     * posted to the listener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        String sku = params.getSkuDetails().getSku();
        List<Purchase> purchases = new ArrayList<>();
        int code;
        if (sOwned.containsKey(sku)) code = BillingResponseCode.ITEM_ALREADY_OWNED;
        else if (!sPaying) code = BillingResponseCode.USER_CANCELED;
        else {
            code = BillingResponseCode.OK;
            Purchase purchase = newPurchase(sku);
            sOwned.put(sku, purchase);
            sHistory.put(sku, new PurchaseHistoryRecord(sku, purchase.getOriginalJson(), purchase.getSignature()));
            purchases.add(purchase);
        }
        mHandler.post(() -> mListener.onPurchasesUpdated(result(code), code == BillingResponseCode.OK ? purchases : null));
        return result(BillingResponseCode.OK);
    }

    private static Purchase newPurchase(String sku) {
        try {
            String token = UUID.randomUUID().toString();
            String json = new JSONObject().put("productId", sku).put("purchaseToken", token)
                    .put("purchaseTime", System.currentTimeMillis()).toString();
            // Signed with a key made in this process, not Google Play's, so the app's Play public
            // key cannot verify these purchases.
            if (sKeys == null) sKeys = KeyPairGenerator.getInstance("RSA").generateKeyPair();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(sKeys.getPrivate());
            signer.update(json.getBytes(StandardCharsets.UTF_8));
            return new Purchase(sku, token, json, Base64.getEncoder().encodeToString(signer.sign()));
        } catch (JSONException | GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Purchase owned(String purchaseToken) {
        for (Purchase purchase : sOwned.values())
            if (purchase.getPurchaseToken().equals(purchaseToken)) return purchase;
        return null;
    }

    /**
     * Ignores the type and returns every owned purchase, where the real client returns only those
     * of that type.
     */
    public Purchase.PurchasesResult queryPurchases(String skuType) {
        return new Purchase.PurchasesResult(new ArrayList<>(sOwned.values()));
    }

    public void queryPurchaseHistoryAsync(String skuType, PurchaseHistoryResponseListener listener) {
        List<PurchaseHistoryRecord> history = new ArrayList<>(sHistory.values());
        mHandler.post(() -> listener.onPurchaseHistoryResponse(result(BillingResponseCode.OK), history));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener listener) {
        Purchase purchase = owned(params.getPurchaseToken());
        if (purchase != null) sOwned.values().remove(purchase);
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onConsumeResponse(result(code), params.getPurchaseToken()));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        Purchase purchase = owned(params.getPurchaseToken());
        if (purchase != null) purchase.mAcknowledged = true;
        int code = purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED;
        mHandler.post(() -> listener.onAcknowledgePurchaseResponse(result(code)));
    }
}
