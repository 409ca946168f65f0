/*
 * Base game activity that keeps a static reference to the live instance so JNIHelper's static
 * methods can reach it. On create it registers both notification channels and loads the product
 * catalogue from a raw JSON resource into mIProducts, which billing code searches with
 * getIProduct. On each resume it restarts the general reminder cycle and returns focus to the
 * Cocos2d-x GL view. Ad, store and billing behaviour is left to subclasses through the abstract
 * methods; BillingActivity supplies the purchase and price ones.
 */
package games.spearmint.tileslide;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.WindowManager;

import java.io.InputStream;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.json.JSONArray;
import org.json.JSONObject;

public abstract class GameActivity extends BaseGameActivity {

    private static GameActivity mGameActivity;

    /**
     * Catalogue in resource order; empty if loading fails before the first entry.
     */
    protected ArrayList<IProduct> mIProducts = new ArrayList<> ();
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        // Assigned before super.onCreate so getActivity already returns this instance while
        // base-class setup runs.
        mGameActivity = this;
    
        super.onCreate(savedInstanceState);

        GeneralNotifManager.createNotifChannel(this);
        RewardNotifManager.createNotifChannel(this);
        
        loadBillingProducts();
    }

    private void loadBillingProducts() {
        try {
            InputStream is = getResources().openRawResource(R.raw.products);
            // The whole resource is read into one buffer sized by available().
            byte[] buffer = new byte[is.available()];
            is.read(buffer);
            is.close();
            // Expects a JSON array of objects with sku, title, consumable, type, price and amount
            // keys.
            JSONArray arr = new JSONArray(new String(buffer, "UTF-8"));
            for (int i = 0, size = arr.length(); i < size; i++) {
                JSONObject obj = arr.getJSONObject(i);
                // index is the 1-based array position, so the first entry gets 1.
                mIProducts.add(new IProduct(i + 1, obj.getString("sku"), obj.getString("title"), obj.getBoolean("consumable"), obj.getString("type"), obj.getDouble("price"), obj.getInt("amount")));
            }
        }
        catch (Exception e) {
            // Any parse error or missing key stops loading; entries added before the error stay in
            // the list.
            e.printStackTrace();
        }
    }
    
    /**
     * Linear search ignoring case; returns null when no product has that SKU.
     */
    protected IProduct getIProduct(String sku){
        for (IProduct p : mIProducts) 
            if (p.sku.equalsIgnoreCase(sku)) 
                return p;
        return null;
    }
    
    /**
     * Null before the first onCreate and after onDestroy.
     */
    public static GameActivity getActivity() {
        return mGameActivity;
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        
        scheduleNotif();
        
        // Gives focus back to the GL view when something else holds it, so the game view gets
        // input after resuming.
        if (getCurrentFocus() != Cocos2dxGLSurfaceView.getInstance())
            Cocos2dxGLSurfaceView.getInstance().requestFocus();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mGameActivity = null;
    }
    
    private void scheduleNotif() {
        // Cancel then schedule restarts the cycle at type 1, 24 hours from now, on every resume.
        GeneralNotifManager.cancelNotif(this);
        GeneralNotifManager.scheduleNotif(this, 1, 24);
    } 

    /**
     * Long side divided by short side, whatever the orientation: 1080 by 2340 gives 2340 / 1080 ≈
     * 2.17.
     */
    float getScreenHeightRatio() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int w, h;
        Point size = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // getRealSize reports the full display size; older versions fall back to getSize,
            // which can be smaller.
            display.getRealSize(size);
        }
        else display.getSize(size);
        if (size.y >size.x) {
            h = size.y;
            w = size.x;
        }
        else {
            h = size.x;
            w = size.y;
        }
        return h / (float)w;
    }

    public abstract int getBannerAdHeight();

    public abstract String getLocalizedPrice();

    public abstract void showNativeAd();

    public abstract void hideNativeAd();

    public abstract void showRewardVideo();

    public abstract boolean isAdAvailable(int adCategory);

    public abstract void handleRewardedSuccessEvent(boolean adDismissed);

    public abstract void loadInterstitialAd();

    public abstract void showInterstitialAd();
    
    public abstract void showBannerAd();

    public abstract void hideBannerAd();

    public abstract void handleRewardedAdStarted();

    public abstract void handleInterstitialOpened();

    public abstract void rateApp();

    public abstract void moreApps();

    public abstract void startPurchase(String sku);

    public abstract void restorePurchase();

    public abstract void reloadAds();

}
