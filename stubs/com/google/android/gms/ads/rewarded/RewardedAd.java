// Stand-in for the Google Mobile Ads SDK's rewarded ad: every load fills, and show() plays a user who
// watches the video to the end, earns the reward and closes the ad, each callback on the main looper.
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.OnUserEarnedRewardListener;

public class RewardedAd {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback mCallback;

    public static void load(Context context, String adUnitId, AdRequest request, RewardedAdLoadCallback callback) {
        sHandler.post(() -> callback.onAdLoaded(new RewardedAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity, OnUserEarnedRewardListener listener) {
        FullScreenContentCallback callback = mCallback;
        // Throws when no content callback was set; the real ad shows without one.
        sHandler.post(callback::onAdShowedFullScreenContent);
        sHandler.post(() -> listener.onUserEarnedReward(new RewardItem() {}));
        sHandler.post(callback::onAdDismissedFullScreenContent);
    }
}
