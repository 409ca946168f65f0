/*
 * Exercises in-app purchases through JNIHelper against the BillingClient available to tests.
 * There, setPaying(true) lets a started purchase complete; without it nothing is granted. The two
 * products are a consumable coins item and a remove-ads item that stays owned. Each test checks
 * what reaches the game through GameSide.told, what the store still lists as owned, and which
 * alert dialog or toast was shown.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class BillingTest {

    private static final String COINS = "games.spearmint.tileslide.coins";
    private static final String REMOVE_ADS = "games.spearmint.tileslide.removeads";

    /**
     * Asks a fresh client for owned in-app purchases: consumed items no longer appear, while
     * acknowledged remove-ads does.
     */
    private static List<Purchase> owned() {
        return BillingClient.newBuilder(GameActivity.getActivity()).build().queryPurchases(BillingClient.SkuType.INAPP).getPurchasesList();
    }

    /**
     * Text of the most recently created alert dialog, so each call sees the alert raised by the
     * step just before it.
     */
    private static String alert() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void pricesAreTheStoresOnceItHasListedTheProducts() throws Exception {
        GameSide.start(0);
        // Before the looper runs, no products are listed and the price string is empty. Afterwards
        // it is "id:price" pairs joined by "&".
        assertEquals("", JNIHelper.getLocalPrice());

        GameSide.idle(100);
        assertEquals(COINS + ":$0.99&" + REMOVE_ADS + ":$2.99", JNIHelper.getLocalPrice());
    }

    @Test
    public void paidConsumableIsConsumedAndHandedToTheGame() throws Exception {
        GameSide.start(6);
        BillingClient.setPaying(true);
        JNIHelper.startPurchase(COINS);
        GameSide.idle(1000);

        // The coins purchase is delivered once and consumed, and ads stay on because only
        // remove-ads turns them off.
        assertEquals(1, GameSide.told.size());
        assertTrue(GameSide.told.get(0).startsWith("purchaseComplete {\"productId\":\"" + COINS + "\""));
        assertTrue(owned().isEmpty());
        assertTrue(JNIHelper.isAdAvailable(1));
    }

    @Test
    public void paidRemoveAdsIsAcknowledgedAndTurnsAdsOffForGood() throws Exception {
        ActivityController<? extends Activity> controller = GameSide.start(6);
        BillingClient.setPaying(true);
        JNIHelper.startPurchase(REMOVE_ADS);
        GameSide.idle(1000);

        assertTrue(GameSide.told.get(0).startsWith("purchaseComplete {\"productId\":\"" + REMOVE_ADS + "\""));
        assertTrue(owned().get(0).isAcknowledged());
        JNIHelper.showNativeAd();
        GameSide.idle(200);
        // The content root's first child still holds a single view, so no rectangle was added
        // after remove-ads.
        assertEquals(1, ((ViewGroup) ((ViewGroup) GameActivity.getActivity().findViewById(android.R.id.content)).getChildAt(0)).getChildCount());

        // A fresh activity after destroy must remember the purchase: no banner callback and no
        // interstitial loaded.
        controller.pause().stop().destroy();
        GameSide.start(6);
        JNIHelper.showBannerAd();
        GameSide.idle(100);
        assertTrue(GameSide.told.isEmpty());
        assertFalse(JNIHelper.isAdAvailable(1));
    }

    @Test
    public void unpaidPurchaseGrantsNothing() throws Exception {
        GameSide.start(6);
        JNIHelper.startPurchase(REMOVE_ADS);
        GameSide.idle(1000);

        // Without payment, nothing is told, owned or shown as a dialog.
        assertTrue(GameSide.told.isEmpty());
        assertTrue(owned().isEmpty());
        assertTrue(ShadowDialog.getShownDialogs().isEmpty());
    }

    @Test
    public void eachPurchaseMistakeGetsItsAlert() throws Exception {
        GameSide.start(0);
        JNIHelper.startPurchase(COINS);
        // Err1 comes from a purchase started before the store has listed any products (no idling
        // after start(0)).
        assertEquals("Unable to complete your purchase! Err1", alert());

        GameSide.idle(100);
        JNIHelper.startPurchase("games.spearmint.tileslide.unknown");
        // Err2 comes from a product id the store did not list.
        assertEquals("Unable to complete your purchase! Err2", alert());

        BillingClient.setPaying(true);
        JNIHelper.startPurchase(REMOVE_ADS);
        GameSide.idle(1000);
        JNIHelper.startPurchase(REMOVE_ADS);
        GameSide.idle(100);
        // Buying an owned remove-ads item again gives this alert instead of a purchase.
        assertEquals("Already purchased! Please try restore purchase!", alert());

        ((PlatformActivity) GameActivity.getActivity()).onPurchasesUpdated(
                BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.ERROR).build(), null);
        // A failed update shows the numeric response code; ERROR is 6.
        assertEquals("Unable to complete your purchase! BillingResponseCode:6", alert());
        // There are four alerts in total, and only the one paid remove-ads purchase reached the
        // game.
        assertEquals(4, ShadowDialog.getShownDialogs().size());
        assertEquals(1, GameSide.told.size());
    }

    @Test
    public void restoreGrantsOwnedNonConsumablesAgain() throws Exception {
        GameSide.start(6);
        JNIHelper.restorePurchase();
        GameSide.idle(100);
        // With nothing owned, restore shows a toast and tells the game nothing.
        assertEquals("There are no purchases for restore.", ShadowToast.getTextOfLatestToast());

        BillingClient.setPaying(true);
        JNIHelper.startPurchase(REMOVE_ADS);
        GameSide.idle(1000);
        JNIHelper.restorePurchase();
        GameSide.idle(100);

        assertEquals("Your purchase/s has been restored", ShadowToast.getTextOfLatestToast());
        // Restore re-sends the owned purchase's JSON, so told holds two identical entries.
        assertEquals(2, GameSide.told.size());
        assertEquals(GameSide.told.get(0), GameSide.told.get(1));
    }

    @Test
    public void restoreConsumesAConsumableLeftUnconsumed() throws Exception {
        GameSide.start(6);
        BillingClient.setPaying(true);
        JNIHelper.startPurchase(COINS);
        // Only 100 ms pass, so restore runs while the paid coins are still owned. Restore consumes
        // them and reports nothing to restore, and the game is told of the coins once in total.
        GameSide.idle(100);
        JNIHelper.restorePurchase();
        GameSide.idle(100);
        assertTrue(owned().isEmpty());

        GameSide.idle(1000);
        assertEquals(1, GameSide.told.size());
        assertEquals("There are no purchases for restore.", ShadowToast.getTextOfLatestToast());
    }
}
