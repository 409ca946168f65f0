// Stand-in for the Google Mobile Ads SDK's banner view: a plain coloured view of the ad's size whose
// load is in progress until it fills on the main looper.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private AdSize mAdSize;
    private boolean mLoading = false;

    public AdView(Context context) {
        super(context);
        setBackgroundColor(Color.LTGRAY);
    }

    public void setAdSize(AdSize adSize) {
        mAdSize = adSize;
    }

    /**
     * Ignored; the real loadAd throws without a unit id and size.
     */
    public void setAdUnitId(String adUnitId) {}

    public void loadAd(AdRequest request) {
        mLoading = true;
        mHandler.post(() -> mLoading = false);
    }

    public boolean isLoading() {
        return mLoading;
    }

    public void destroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(mAdSize.getWidthInPixels(getContext()), mAdSize.getHeightInPixels(getContext()));
    }
}
