/*
 * Bridge between native game code and Android. The three native methods are implemented natively;
 * BillingActivity calls handlePurchaseComplete with receipts. The static Java methods forward to
 * the activity from GameActivity.getActivity(), so they need a live activity registered. Some are
 * empty and do nothing.
 */
package games.spearmint.tileslide;

import android.view.HapticFeedbackConstants;

public class JNIHelper {

    public static native void handleWatchVideoCompleted();

    public static native void handleBannerLoaded(int height);

    public static native void handlePurchaseComplete(String originalJson, String signature);
    
    public static void handleGameExit() {}

    /**
     * The bottom unsafe area is reported as the banner ad height.
     */
    public static int getBottomNonSafeArea() {
        return GameActivity.getActivity().getBannerAdHeight();
    }

    public static boolean isConsentUser() {
        return GameActivity.getActivity().isConsentUser();
    }

    public static void updateUserProperty(String key, String value) {}

    public static void requestMyData() {
        GameActivity.getActivity().requestMyData();
    }

    public static void performHapticFeedback(int type) {
        // Type 1 maps to VIRTUAL_KEY; any other value maps to KEYBOARD_TAP.
        GameActivity.getActivity().getGLSurfaceView().performHapticFeedback(type == 1 ? HapticFeedbackConstants.VIRTUAL_KEY : HapticFeedbackConstants.KEYBOARD_TAP);
    }
    
    public static void scheduleDailyRewardNotif() {
        // Scheduling goes through the activity's run, with the activity as the context.
        GameActivity.getActivity().run(() -> RewardNotifManager.scheduleDailyRewardNotif(GameActivity.getActivity()));
    }
    
    public static void handleConsentChanged(int level) {
        GameActivity.getActivity().handleConsentChanged(level);
    }
    
    public static void showNativeAd() {
        GameActivity.getActivity().showNativeAd();
    }
    
    public static void hideNativeAd() {
        GameActivity.getActivity().hideNativeAd();
    }
    
    public static boolean isAdAvailable(int adCategory) {
        return GameActivity.getActivity().isAdAvailable(adCategory);
    }
    
    public static void showBannerAd() {
        GameActivity.getActivity().showBannerAd();
    }

    public static void hideBannerAd() {
        GameActivity.getActivity().hideBannerAd();
    }

    public static void loadInterstitialAd() {
    }
    
    public static void showInterstitialAd() {
        GameActivity.getActivity().showInterstitialAd();
    }

    public static void showRewardedVideo() {
        GameActivity.getActivity().showRewardVideo();
    }
    
    public static void rateApp() {
        GameActivity.getActivity().rateApp();
    }
    
    public static void moreApps() {
        GameActivity.getActivity().moreApps();
    }
    
    public static String getLocalPrice() {
        // Returns the "sku:price&..." string from BillingActivity, empty until product details
        // load.
        return GameActivity.getActivity().getLocalizedPrice();
    }
    
    public static void startPurchase(String sku) {
        GameActivity.getActivity().startPurchase(sku);
    }
    
    public static void restorePurchase() {
        GameActivity.getActivity().restorePurchase();
    }
    
    public static void trackEvent(String eventName, String dataString) {
        GameActivity.getActivity().trackEvent(eventName, dataString);
    }
    
    public static void support() {
        GameActivity.getActivity().support();
    }
}
