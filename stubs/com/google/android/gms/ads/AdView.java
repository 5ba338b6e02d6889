/*
 * Stand-in for the Google Mobile Ads SDK's banner AdView, which no registry here serves.
 * An ad service is not rebuilt: it keeps the banner's place in a layout and never shows an ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The body is empty here, unlike the SDK, whose loadAd starts fetching a banner.
     */
    public void loadAd(AdRequest adRequest) {
    }
}
