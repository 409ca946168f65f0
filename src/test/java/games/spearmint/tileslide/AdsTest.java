/*
 * Drives the ad features through JNIHelper's static entry points, as the native game calls them,
 * then advances the main looper with GameSide.idle. It checks the view tree, what GameSide
 * recorded as told to the game, and the log lines tagged FirebaseAnalytics. Each test starts the
 * launcher activity fresh and lets six simulated seconds pass, so both interstitial and rewarded
 * ads report as available before the test begins.
 */
package games.spearmint.tileslide;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameSide.class)
public class AdsTest {

    /**
     * Kept so a test can drive the activity lifecycle, such as pausing and resuming it, after
     * startup.
     */
    private ActivityController<? extends Activity> mController;
    private PlatformActivity mActivity;

    @Before
    public void startApp() throws Exception {
        mController = GameSide.start(6);
        mActivity = (PlatformActivity) mController.get();
    }

    /**
     * Depth-first, pre-order walk that collects the view itself when it is an AdView and then
     * every AdView below it, so get(0) is the first ad found from the top of the tree.
     */
    private List<AdView> adViews(View view) {
        List<AdView> found = new ArrayList<>();
        if (view instanceof AdView) found.add((AdView) view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) found.addAll(adViews(((ViewGroup) view).getChildAt(i)));
        return found;
    }

    private List<AdView> adViews() {
        return adViews(mActivity.getWindow().getDecorView());
    }

    /**
     * The event name is the first space-separated word of the log message: "interstitial_ad_view
     * country=unknown (String)" counts toward "interstitial_ad_view".
     */
    private static int events(String name) {
        return (int) ShadowLog.getLogsForTag("FirebaseAnalytics").stream().filter(log -> log.msg.split(" ")[0].equals(name)).count();
    }

    @Test
    public void bannerShowsAtTheBottomAndTellsTheGameItsHeight() {
        JNIHelper.showBannerAd();
        GameSide.idle(100);

        // One height must agree in three places: the activity's getter, the bannerLoaded callback
        // and JNIHelper's bottom non-safe area.
        int height = mActivity.getBannerAdHeight();
        assertTrue(height > 0);
        assertEquals(Collections.singletonList("bannerLoaded " + height), GameSide.told);
        assertEquals(height, JNIHelper.getBottomNonSafeArea());
        AdView banner = adViews().get(0);
        assertTrue(banner.isShown());
        // Gravity is read from the banner's parent, so the container that holds the banner is what
        // sits bottom-center.
        assertEquals(Gravity.BOTTOM | Gravity.CENTER, ((FrameLayout.LayoutParams) ((View) banner.getParent()).getLayoutParams()).gravity);

        JNIHelper.hideBannerAd();
        GameSide.idle(100);
        // Hiding sends a second callback with height zero; get(1) relies on the show callback
        // being first.
        assertEquals("bannerLoaded 0", GameSide.told.get(1));
        assertFalse(banner.isShown());
    }

    @Test
    public void rectangleShowsNearTheTopAndIsReplacedAfterHiding() {
        JNIHelper.showNativeAd();
        // Two shows in a row must leave only one rectangle, which the isEmpty check after hiding
        // confirms.
        JNIHelper.showNativeAd();
        GameSide.idle(200);
        AdView rectangle = adViews().get(0);
        assertTrue(rectangle.isShown());
        assertEquals(Gravity.CENTER_HORIZONTAL | Gravity.TOP, ((FrameLayout.LayoutParams) rectangle.getLayoutParams()).gravity);
        // The width is 300 dp converted with the display density: at density 2.0 it is 600 px.
        assertEquals(Math.round(300 * mActivity.getResources().getDisplayMetrics().density), rectangle.getWidth());

        JNIHelper.hideNativeAd();
        GameSide.idle(100);
        // Hiding removes the rectangle from the hierarchy rather than only making it invisible.
        assertTrue(adViews().isEmpty());

        // After three seconds a new rectangle has loaded, and showing again uses a different view
        // instance.
        GameSide.idle(3000);
        JNIHelper.showNativeAd();
        GameSide.idle(200);
        assertTrue(adViews().get(0) != rectangle);
    }

    @Test
    public void interstitialShowsOnceAndTheNextOneLoadsAfterIt() {
        assertTrue(JNIHelper.isAdAvailable(1));
        JNIHelper.showInterstitialAd();
        // A second call while the first interstitial is showing must not count as another view;
        // the event count stays at 1.
        JNIHelper.showInterstitialAd();
        // Availability drops as soon as the ad is shown, and within 1.5 seconds the next ad has
        // loaded.
        assertFalse(JNIHelper.isAdAvailable(1));
        GameSide.idle(1500);

        assertEquals(1, events("interstitial_ad_view"));
        // The view event carries a String country parameter, which reads "unknown" in this
        // environment.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(log -> log.msg.equals("interstitial_ad_view country=unknown (String)")));
        assertTrue(JNIHelper.isAdAvailable(1));
    }

    @Test
    public void rewardedVideoTellsTheGameOnceAfterRewardAndClose() {
        assertTrue(JNIHelper.isAdAvailable(2));
        JNIHelper.showRewardedVideo();
        GameSide.idle(5000);

        // Within five seconds the reward and the close have both happened, and the game is told
        // exactly once.
        assertEquals(Collections.singletonList("watchVideoCompleted"), GameSide.told);
        assertEquals(1, events("rewarded_ad_completed"));
        assertTrue(JNIHelper.isAdAvailable(2));
    }

    @Test
    public void rewardNeedsBothEventsOrIsGrantedOnTheNextResume() {
        // Only one of the two events is delivered here; a pause and resume of the activity still
        // grants the reward.
        mActivity.handleRewardedSuccessEvent(false);
        mController.pause().resume();
        GameSide.idle(4000);
        assertEquals(Collections.singletonList("watchVideoCompleted"), GameSide.told);

        // The other event arriving after the reward was granted adds nothing to told.
        mActivity.handleRewardedSuccessEvent(true);
        GameSide.idle(1000);
        assertEquals(1, GameSide.told.size());
    }

    @Test
    public void reloadAdsDropsTheCachedAdsAndLoadsNewOnes() {
        // Both cached ads are dropped at once, and both types are available again within 3.1
        // seconds.
        mActivity.reloadAds();
        assertFalse(JNIHelper.isAdAvailable(1));
        assertFalse(JNIHelper.isAdAvailable(2));

        GameSide.idle(3100);
        assertTrue(JNIHelper.isAdAvailable(1));
        assertTrue(JNIHelper.isAdAvailable(2));
    }
}
