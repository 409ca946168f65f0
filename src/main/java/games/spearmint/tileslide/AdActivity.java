/*
 * Layers Google Mobile Ads on top of the game activity: a bottom banner, a top-anchored medium
 * rectangle (MREC), and cached interstitial and rewarded ads. Each ad is loaded after SDK
 * initialization and reloaded after it shows or fails. Calls from the game arrive as show, hide
 * and isAdAvailable methods. run moves that work onto the UI thread or delays it, and results go
 * back to the native game through JNIHelper on the GL thread. Show methods, full-screen callbacks,
 * onResume and isAdAvailable share the showing flags and the reward counter, so a lost dismissal
 * callback still leads to a reload or a granted reward.
 */
package games.spearmint.tileslide;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.adcolony.sdk.AdColonyAppOptions;
import com.applovin.sdk.AppLovinPrivacySettings;
import com.fyber.inneractive.sdk.external.InneractiveAdManager;
import com.google.ads.mediation.adcolony.AdColonyMediationAdapter;
import com.google.ads.mediation.inmobi.InMobiConsent;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.ironsource.mediationsdk.IronSource;
import com.unity3d.ads.metadata.MetaData;
import com.vungle.mediation.VungleConsent;
import com.vungle.warren.Vungle;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class AdActivity extends GameActivity {

  private SharedPreferences mPreferences;
  /**
   * Read from the ad_enabled preference in onCreate (default true) and cleared by removeAds; it
   * gates showing the banner and MREC and loading interstitials, but not rewarded loads.
   */
  private boolean mAdEnabled = false;

  private AdView mGADBanner = null;
  private AdView mGADMREC = null;
  private InterstitialAd mGADInterstitial = null;
  private RewardedAd mGADRewarded = null;

  /**
   * True only while the MREC view is attached to mFrameLayout, which keeps the same view from
   * being added twice.
   */
  boolean mGADMRECShown = false;
  /**
   * Set when an interstitial is shown and cleared on dismissal, on show failure or by the next
   * load; if it stays true, onResume and isAdAvailable treat the dismissal as lost and reload.
   */
  boolean mInterstitialShowing = false;
  boolean mRewardedShowing = false;
  /**
   * Counts the reward and dismissal callbacks of the current rewarded show; the game is rewarded
   * when the count reaches 2, meaning both have arrived.
   */
  int mRewardedSuccessEvent = 0;
  /**
   * Set when the reward callback fires and cleared once the game is rewarded, so onResume can
   * still grant a reward whose dismissal callback never came.
   */
  boolean mRewardEarned = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    mPreferences = PreferenceManager.getDefaultSharedPreferences(this);
    mAdEnabled = mPreferences.getBoolean("ad_enabled", true);

    // Loads start only after the SDK reports initialization; the 2.5 s and 5 s delays stagger the
    // rewarded and MREC requests behind the interstitial.
    MobileAds.initialize(this, initializationStatus -> {

      /* Interstitial */
      run(this::loadInterstitialAd);

      /* Rewarded Video */
      run(this::loadRewardedVideo, 2500);

      /* Medium Rectangle Banner */
      run(this::loadGADMREC, 5000);
    });
  }

  @Override
  protected void onPause() {
    super.onPause();
    IronSource.onPause(this);
  }

  @Override
  protected void onResume() {
    super.onResume();
    IronSource.onResume(this);

    // The 4 s delay gives full-screen callbacks time to arrive after returning to the app before
    // the flags are treated as stale.
    run(() -> {

      /* Reload interstitial if needed */
      if (mInterstitialShowing) {
        trackEvent("interstitial_reload", "");
        loadInterstitialAd();
      } /* Reload rewarded video if needed */
      if (mRewardedShowing) {
        trackEvent("rewarded_reload", "");
        loadRewardedVideo();
      }

      /* Grant reward if neglected */
      if (mRewardEarned) {
        // The reward callback came but the dismissal did not (counter stuck at 1), so both are
        // reset and the game is notified directly to keep the reward from being lost.
        mRewardEarned = false;
        mRewardedSuccessEvent = 0;
        runOnGLThread(JNIHelper::handleWatchVideoCompleted);
      }
    }, 4000);
  }

  @Override
  public void showBannerAd() {
    run(() -> {

      // Once ads are removed, nothing runs, not even the height report to the game.
      if (!mAdEnabled) return;

      /* Tell the game the banner height */
      runOnGLThread(() -> JNIHelper.handleBannerLoaded(getBannerAdHeight()));

      /* If already exists, show it and reload */
      if (mGADBanner != null) {
        // An existing banner is reused: it is made visible again after hideBannerAd and given a
        // fresh request instead of a second view being created.
        mGADBanner.setVisibility(View.VISIBLE);
        mGADBanner.loadAd(new AdRequest.Builder().build());
        return;
      }

      /* Create GAM banner if not */
      mGADBanner = new AdView(this);
      // The adaptive size comes from the current screen width, and the container below takes its
      // height from the same computation.
      mGADBanner.setAdSize(getAdSize());
      mGADBanner.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");

      // A full-width container anchored to the bottom of mFrameLayout holds the banner, which is
      // centered inside it.
      FrameLayout frameLayout = new FrameLayout(getApplicationContext());
      FrameLayout.LayoutParams params =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.MATCH_PARENT, getAdSize().getHeightInPixels(this));
      params.gravity = Gravity.BOTTOM | Gravity.CENTER;
      frameLayout.setLayoutParams(params);
      mFrameLayout.addView(frameLayout);

      FrameLayout.LayoutParams adParams =
          new FrameLayout.LayoutParams(
              FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
      adParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
      frameLayout.addView(mGADBanner, adParams);

      mGADBanner.loadAd(new AdRequest.Builder().build());
    });
  }

  public AdSize getAdSize() {
    Display display = getWindowManager().getDefaultDisplay();
    DisplayMetrics outMetrics = new DisplayMetrics();
    display.getMetrics(outMetrics);

    float widthPixels = outMetrics.widthPixels;
    float density = outMetrics.density;

    // Converts the width from pixels to dp, which the adaptive size call takes; for example, 1080
    // px at density 3.0 gives 360 dp.
    int adWidth = (int) (widthPixels / density);

    // Get adaptive ad size and return for setting on the ad view.
    return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(this, adWidth);
  }

  @Override
  public int getBannerAdHeight() {
    // Recomputed on each call from the current display width rather than taken from the banner
    // view.
    AdSize adSize = getAdSize();
    return adSize.getHeightInPixels(this);
  }

  @Override
  public void hideBannerAd() {
    run(() -> {

      if (mGADBanner != null) {
        // Reporting height 0 lets the game reclaim the banner area; the view is kept and only made
        // invisible, for reuse by showBannerAd.
        runOnGLThread(() -> JNIHelper.handleBannerLoaded(0));
        mGADBanner.setVisibility(View.INVISIBLE);
      }
    });
  }

  @Override
  public void showNativeAd() {
    // Native ad requests are served by the MREC banner, attached after a 200 ms delay.
    run(this::showGADMREC, 200);
  }

  @Override
  public void hideNativeAd() {
    run(this::hideGADMREC);
  }

  /**
   * Creates a new MREC view and starts loading it without attaching it; showGADMREC attaches it
   * later, and any earlier reference is replaced.
   */
  private void loadGADMREC() {
    mGADMREC = new AdView(this);
    mGADMREC.setAdSize(AdSize.MEDIUM_RECTANGLE);
    mGADMREC.setAdUnitId("YOUR_MREC_AD_UNIT_ID");
    mGADMREC.loadAd(new AdRequest.Builder().build());
  }

  private void showGADMREC() {
    // Attaches only a view that exists, is no longer loading and is not already attached;
    // otherwise the call is ignored.
    if (mAdEnabled && mGADMREC != null && !mGADMREC.isLoading() && !mGADMRECShown) {
      try {
        // The top margin is 44 dp on tall screens (height ratio above 1.95) and 16 dp otherwise;
        // at density 3.0 that is 132 or 48 px.
        int topMargin =
            (int)
                TypedValue.applyDimension(
                    TypedValue.COMPLEX_UNIT_DIP,
                    getScreenHeightRatio() > 1.95f ? 44 : 16,
                    GameActivity.getActivity().getResources().getDisplayMetrics());
        FrameLayout.LayoutParams adParams =
            new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        adParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
        adParams.topMargin = topMargin;
        mFrameLayout.addView(mGADMREC, adParams);

        mGADMRECShown = true;

      } catch (Exception e) {
        // Any failure while attaching discards the view and schedules a new one in 2 s.
        e.printStackTrace();
        mGADMREC = null;
        mGADMRECShown = false;

        run(this::loadGADMREC, 2000);
      }
    }
  }

  private void hideGADMREC() {
    // A destroyed AdView is not reused, so hiding discards it and schedules a new load in 3 s.
    if (mGADMRECShown) {
      mFrameLayout.removeView(mGADMREC);
      mGADMREC.destroy();
      mGADMREC = null;

      run(this::loadGADMREC, 3000);
    }
    // Reset even when nothing was attached.
    mGADMRECShown = false;
  }

  @Override
  public void loadInterstitialAd() {
    // Clearing the flag here means any reload, including the one from onResume, ends the stale
    // showing state.
    mInterstitialShowing = false;

    // Skips loading when ads are removed or one is already cached, so repeated calls don't replace
    // a loaded ad.
    if (mAdEnabled && mGADInterstitial == null) {
      InterstitialAd.load(
          this,
          "YOUR_INTERSTITIAL_AD_UNIT_ID",
          new AdRequest.Builder().build(),
          new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(@NonNull InterstitialAd interstitialAd) {
              mGADInterstitial = interstitialAd;
            }

            @Override
            public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
              // Failed loads retry every 3 s, with no limit, as long as the guard above allows.
              run(() -> loadInterstitialAd(), 3000);
            }
          });
    }
  }

  @Override
  public void showInterstitialAd() {
    run(() -> {
      // With no cached ad, nothing is shown and the game is not notified.
      if (mGADInterstitial == null) return;

      mInterstitialShowing = true;

      mGADInterstitial.setFullScreenContentCallback(
          new FullScreenContentCallback() {
            @Override
            public void onAdDismissedFullScreenContent() {
              mInterstitialShowing = false;
              run(() -> loadInterstitialAd(), 100);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
              mInterstitialShowing = false;
              run(() -> loadInterstitialAd(), 100);
            }

            @Override
            public void onAdShowedFullScreenContent() {}
          });
      mGADInterstitial.show(this);
      // The ad is single-use, so the reference is dropped right after show; the dismissal or
      // failure callback then loads the next one.
      mGADInterstitial = null;

      // The view event is logged when show is called, not when the ad actually appears.
      handleInterstitialOpened();
    });
  }

  @Override
  public void handleInterstitialOpened() {
    run(() -> {
      if (GameActivity.getActivity() == null) return;

      trackEvent("interstitial_ad_view", "{\"country\":\"" + getCountry() + "\"}");
    });
  }

  void loadRewardedVideo() {
    mRewardedShowing = false;
    // Unlike the interstitial load, this one does not check mAdEnabled; it only skips when an ad
    // is already cached.
    if (mGADRewarded != null) return;

    RewardedAd.load(
        this,
        "YOUR_REWARDED_AD_UNIT_ID",
        new AdRequest.Builder().build(),
        new RewardedAdLoadCallback() {

          @Override
          public void onAdLoaded(@NonNull RewardedAd rewardedAd) {
            mGADRewarded = rewardedAd;
          }

          @Override
          public void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
            // Retries every 3 s on failure.
            run(() -> loadRewardedVideo(), 3000);
          }
        });
  }

  @Override
  public void showRewardVideo() {
    run(() -> {
      if (mGADRewarded == null) return;

      mRewardedShowing = true;
      // The counter starts at 0 for each show; see handleRewardedSuccessEvent.
      mRewardedSuccessEvent = 0;

      FullScreenContentCallback callback =
          new FullScreenContentCallback() {

            @Override
            public void onAdDismissedFullScreenContent() {
              mRewardedShowing = false;
              run(() -> loadRewardedVideo(), 100);
              // Counts as one of the two events; together with an earlier reward callback, this
              // completes the reward.
              handleRewardedSuccessEvent(true);
            }

            @Override
            public void onAdFailedToShowFullScreenContent(@NonNull AdError adError) {
              mRewardedShowing = false;
              // A show failure neither counts toward the reward nor grants it.
              run(() -> loadRewardedVideo(), 100);
            }

            @Override
            public void onAdShowedFullScreenContent() {}
          };
      mGADRewarded.setFullScreenContentCallback(callback);
      mGADRewarded.show(
          this,
          new OnUserEarnedRewardListener() {
            @Override
            public void onUserEarnedReward(@NonNull RewardItem rewardItem) {
              trackEvent("rewarded_ad_completed", null);
              handleRewardedSuccessEvent(false);
            }
          });
      mGADRewarded = null;

      handleRewardedAdStarted();
    });
  }

  @Override
  public void handleRewardedSuccessEvent(boolean adDismissed) {
    // Trace: the reward callback (false) sets mRewardEarned and count 1; the dismissal (true)
    // makes it 2, clears mRewardEarned and notifies the game after 500 ms. A dismissal without a
    // reward stops at 1, so nothing is granted; either order of the two callbacks reaches 2.
    if (!adDismissed) mRewardEarned = true;
    if (++mRewardedSuccessEvent >= 2) {
      mRewardEarned = false;
      run(() -> runOnGLThread(JNIHelper::handleWatchVideoCompleted), 500);
    }
  }

  @Override
  public void handleRewardedAdStarted() {
    run(
        () -> {
          trackEvent("rewarded_ad_view", "{\"country\":\"" + getCountry() + "\"}");
        });
  }

  /**
   * Persisting the flag makes onCreate start later sessions with ads disabled.
   */
  public void removeAds() {
    run(() -> {

      /* Disable ads */
      mAdEnabled = false;

      /* Persist on preferences */
      SharedPreferences.Editor editor = mPreferences.edit();
      editor.putBoolean("ad_enabled", false);
      editor.apply();

      /* Hide the banner ad */
      hideBannerAd();
    
    });
  }

  @Override
  public boolean isAdAvailable(int adCategory) {
    // Category 1 is interstitial and 2 is rewarded; any other category reports true. The
    // interstitial check also recovers from a lost dismissal by reloading any ad type that is
    // missing and still flagged as showing.
    if (adCategory == 1) {
      if (mGADInterstitial == null && mInterstitialShowing) {
        trackEvent("interstitial_reload", "");
        run(this::loadInterstitialAd);
      }
      if (mGADRewarded == null && mRewardedShowing) {
        trackEvent("rewarded_reload", "");
        run(this::loadRewardedVideo);
      }
      return mGADInterstitial != null;
    } else if (adCategory == 2) {
      return mGADRewarded != null;
    }
    return true;
  }

  @Override
  public void setConsentGranted(boolean granted) {
    // Pushes the same consent choice into each mediation network's own consent setting; AdColony
    // and InMobi take it as a "1" or "0" string.
    AdColonyAppOptions appOptions = AdColonyMediationAdapter.getAppOptions();
    appOptions.setPrivacyFrameworkRequired("GDPR", true);
    appOptions.setPrivacyConsentString("GDPR", granted ? "1" : "0");

    AppLovinPrivacySettings.setHasUserConsent(granted, this);
    IronSource.setConsent(granted);

    MetaData gdprMetaData = new MetaData(this);
    gdprMetaData.set("gdpr.consent", granted);
    gdprMetaData.commit();

    VungleConsent.updateConsentStatus(
        granted ? Vungle.Consent.OPTED_IN : Vungle.Consent.OPTED_OUT, "1.0.0");

    JSONObject inmobiConsent = new JSONObject();
    try {
      inmobiConsent.put("gdpr_consent_available", true);
      inmobiConsent.put("gdpr", granted ? "1" : "0");
    } catch (JSONException e) {
      e.printStackTrace();
    }
    InMobiConsent.updateGDPRConsent(inmobiConsent);

    InneractiveAdManager.setGdprConsent(granted);
    InneractiveAdManager.setGdprConsentString("myGdprConsentString");
  }

  @Override
  public void reloadAds() {
    // Cached ads are dropped first so the load guards let new requests through; the rewarded load
    // is delayed 3 s to stagger the two.
    mGADInterstitial = null;
    mGADRewarded = null;

    run(this::loadInterstitialAd);
    run(this::loadRewardedVideo, 3000);
  }
}
