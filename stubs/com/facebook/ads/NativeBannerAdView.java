// Stand-in for the ad service's SDK: there is no ad server here, so no ad ever loads.
package com.facebook.ads;

import android.content.Context;
import android.view.View;

public class NativeBannerAdView {

    public enum Type {
        HEIGHT_50,
        HEIGHT_100
    }

    /** An empty view, as no ad ever loads to fill it. */
    public static View render(Context context, NativeBannerAd ad, Type type) {
        return new View(context);
    }
}
