// Stand-in for the Google Mobile Ads SDK's interstitial: every load fills, and show() plays a user
// who watches the ad and closes it, each callback on the main looper.
package com.google.android.gms.ads.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;

public class InterstitialAd {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());

    private FullScreenContentCallback mCallback;

    public static void load(Context context, String adUnitId, AdRequest request, InterstitialAdLoadCallback callback) {
        sHandler.post(() -> callback.onAdLoaded(new InterstitialAd()));
    }

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        mCallback = callback;
    }

    public void show(Activity activity) {
        FullScreenContentCallback callback = mCallback;
        // Throws when no callback was set, which the real ad allows.
        sHandler.post(callback::onAdShowedFullScreenContent);
        sHandler.post(callback::onAdDismissedFullScreenContent);
    }
}
