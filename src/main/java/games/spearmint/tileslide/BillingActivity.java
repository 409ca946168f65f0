/*
 * Connects to Google Play Billing when created and, once setup succeeds, requests details for
 * every catalogue SKU, caching them and a price string for getLocalizedPrice. startPurchase
 * launches the store flow from those cached details, and results come back to onPurchasesUpdated.
 * That method consumes consumable SKUs and acknowledges the rest. Both paths end in
 * handlePurchaseSuccess, which sends the receipt to native code and removes ads for some product
 * types. restorePurchase replays non-consumable history and consumes consumables still owned. The
 * details cache being null is the shared "not ready" flag checked by purchase, restore and resume.
 */
package games.spearmint.tileslide;

import android.os.Bundle;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClient.BillingResponseCode;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchaseHistoryRecord;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.ArrayList;
import java.util.List;

public abstract class BillingActivity extends AdActivity implements PurchasesUpdatedListener {
   
    /**
     * Built in onCreate with this activity as the listener, so every purchase flow result arrives
     * in onPurchasesUpdated.
     */
    private BillingClient mBillingClient = null;
    /**
     * Cached product details, where null means not ready; set only by a successful details query
     * and reset to null when the service disconnects.
     */
    private List<SkuDetails> mSKUDetails = null;
    /**
     * Prices as "sku:price" pairs joined by '&', returned by getLocalizedPrice; empty until the
     * first successful details query.
     */
    private String mLocalizedPrice = "";
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        mBillingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // The details query starts only after a successful setup; on any other code the
                // cache stays null and purchases fail with Err1.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) queryItems();
            }
            @Override
            public void onBillingServiceDisconnected() {
                mSKUDetails = null;
            }
        });
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // Queries only once details have loaded, which also means setup succeeded.
        if (mSKUDetails != null) mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
    }

    private void queryItems() {
        List<String> skuList = new ArrayList<String> ();
        // All catalogue SKUs loaded from the products resource are requested together as in-app
        // products.
        for (IProduct iProduct : mIProducts)  skuList.add(iProduct.sku); 
        
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        
        mBillingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@NonNull BillingResult result, @Nullable List<SkuDetails> skuDetailsList) {
                        if (result.getResponseCode() == BillingResponseCode.OK) {
                            mSKUDetails = skuDetailsList;
                            // Reset before appending so a repeated query does not add to the
                            // previous string.
                            mLocalizedPrice = "";
                            for (SkuDetails skuDetails : skuDetailsList)   
                                mLocalizedPrice += skuDetails.getSku() + ":" + skuDetails.getPrice() +  "&";
                            // Drops the trailing '&': two items give "a:$1.99&b:$4.99&", which
                            // becomes "a:$1.99&b:$4.99"; a result of 10 characters or fewer, such
                            // as "a:$0.99&", keeps its ampersand.
                            if (mLocalizedPrice.length() > 10) mLocalizedPrice = mLocalizedPrice.substring(0, mLocalizedPrice.length() - 1);
                        }
                    }
                });
    }
    
    @Override
    public String getLocalizedPrice() {
        return mLocalizedPrice;
    }

    @Override
    public void startPurchase(final String sku) {
        run(() -> {
            // Err1 means details were never loaded or were cleared by a disconnect.
            if (mSKUDetails == null) {
                alert("Unable to complete your purchase! Err1");
                return;
            }
            SkuDetails skuDetails = null;
            for (SkuDetails sd : mSKUDetails) {
                // SKUs match ignoring case; Err2 below means the SKU was not among the returned
                // details.
                if (sd.getSku().equalsIgnoreCase(sku)) {
                    skuDetails = sd;
                    break;
                }
            }
            if (skuDetails == null) {
                alert("Unable to complete your purchase! Err2");
                return;
            }
            BillingFlowParams params = BillingFlowParams.newBuilder().setSkuDetails(skuDetails).build();
            // The outcome is delivered later to onPurchasesUpdated, not returned here.
            mBillingClient.launchBillingFlow(this, params);
        });
    }

    @Override
    public void restorePurchase() {
        run(() -> {
            if (mSKUDetails == null) {
                alert("Unable to restore your purchase!");
                return;
            }
    
            // The history callback is itself passed through run; only non-consumable SKUs are
            // replayed from it, each reported with a null Purchase.
            mBillingClient.queryPurchaseHistoryAsync(BillingClient.SkuType.INAPP, 
                    (result, historyList) -> 
                    run(() -> {
                        // On a failed query or a null list no toast appears, not even the
                        // no-purchases message.
                        if (historyList != null && result.getResponseCode() == BillingResponseCode.OK) {
                            boolean hasPurchase = false;
                            for (PurchaseHistoryRecord purchase : historyList) {
                                for (String sku : purchase.getSkus()) {
                                    if (!getIProduct(sku).consumable) {
                                        hasPurchase = true;
                                        handlePurchaseSuccess(sku, purchase.getOriginalJson(), purchase.getSignature(), null);
                                    }
                                }
                            }
                            if (hasPurchase) Toast.makeText(this, "Your purchase/s has been restored", Toast.LENGTH_LONG).show();
                            else Toast.makeText(this, "There are no purchases for restore.", Toast.LENGTH_LONG).show();
                        } 
                    }));
            
            // This synchronous query runs right after the history query is started, without
            // waiting for it; consumables still owned are consumed here, and a successful consume
            // then reports them through handlePurchaseSuccess.
            Purchase.PurchasesResult result = mBillingClient.queryPurchases(BillingClient.SkuType.INAPP);
            List<Purchase> pendingPurchases = result.getPurchasesList();
            if (pendingPurchases != null) {
                for (Purchase purchase : pendingPurchases)
                    for (String sku : purchase.getSkus()) {
                        if (getIProduct(sku).consumable) consumePurchase(purchase);
                    }
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled flow is silent; an already owned item points the user to restore; any other
        // non-OK code, or OK with a null list, shows the code.
        if (result.getResponseCode() == BillingResponseCode.USER_CANCELED) return;
        else if (result.getResponseCode() == BillingResponseCode.ITEM_ALREADY_OWNED)
            alert("Already purchased! Please try restore purchase!");
        else if (purchases == null || result.getResponseCode() != BillingResponseCode.OK) 
            alert("Unable to complete your purchase! BillingResponseCode:" + result.getResponseCode());
        else {
            // Each purchased item gets its own run call with a growing second argument: the first
            // gets 500, the second 1000, the third 1500.
            int delay = 0;
            for (final Purchase purchase : purchases) {
                // Pending and other non-purchased states are skipped and not handled by this
                // method.
                if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) continue;
                run(() -> {
                    for (String sku : purchase.getSkus()) {
                        // Consumable SKUs are consumed so they can be bought again, others are
                        // acknowledged; the choice is made for each SKU of the purchase.
                        if (getIProduct(sku).consumable) consumePurchase(purchase);
                        else acknowledgePurchase(purchase);
                    }
                }, ++delay * 500);
            }
        }
    }

    private void consumePurchase(final Purchase purchase) {
        run(() -> {
            ConsumeParams params = ConsumeParams.newBuilder().setPurchaseToken(purchase.getPurchaseToken()).build();
            mBillingClient.consumeAsync(params, 
                    (result, purchaseToken) -> {
                        // Success is reported only when the consume returns OK; a failed consume
                        // reports nothing.
                        if (result.getResponseCode() == BillingResponseCode.OK) 
                            for (String sku : purchase.getSkus())
                                handlePurchaseSuccess(sku, purchase.getOriginalJson(), purchase.getSignature(), purchase);
                    });
        });
    }

    private void acknowledgePurchase(final Purchase purchase) {
        run(() -> {
            // An already acknowledged purchase goes straight to success with a null Purchase,
            // skipping the acknowledge call.
            if (purchase.isAcknowledged()) {
                for (String sku : purchase.getSkus())
                    handlePurchaseSuccess(sku, purchase.getOriginalJson(), purchase.getSignature(), null);
                return;
            }
            AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build(); 
            mBillingClient.acknowledgePurchase(params, billingResult -> {
                if (billingResult.getResponseCode() == BillingResponseCode.OK) 
                    for (String sku : purchase.getSkus())
                        handlePurchaseSuccess(sku, purchase.getOriginalJson(), purchase.getSignature(), purchase);
            });
        });
    }

    private void handlePurchaseSuccess(String sku, String originalJson, String signature, Purchase purchase) {
        IProduct iProduct = getIProduct(sku);
        // The receipt JSON and signature reach native code through runOnGLThread on every call,
        // including restored purchases.
        runOnGLThread(() -> JNIHelper.handlePurchaseComplete(originalJson, signature));
        // Types "Remove Ads" and "VIP", compared ignoring case, also remove ads, so restoring such
        // a purchase removes ads again.
        if (iProduct.type.equalsIgnoreCase("Remove Ads") || iProduct.type.equalsIgnoreCase("VIP")) removeAds();
    }
}
