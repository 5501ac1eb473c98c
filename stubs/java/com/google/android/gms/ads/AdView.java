// Stand-in for the Google Mobile Ads SDK (not served here): an empty view that never shows an ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;

    /**
     * No AttributeSet constructor, so layouts cannot inflate it, unlike the SDK view.
     */
    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void loadAd(AdRequest request) {
        Log.d("AdView", "No ad service here: banner " + adSize + " for " + adUnitId + " stays empty");
    }
}
