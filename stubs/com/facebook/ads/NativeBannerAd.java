// Stand-in for the ad service's SDK: there is no ad server here, so no ad ever loads.
package com.facebook.ads;

import android.content.Context;

public class NativeBannerAd implements Ad {
    private NativeAdListener listener;

    public NativeBannerAd(Context context, String placementId) {
    }

    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    /** Reports no fill to the listener at once. */
    public void loadAd() {
        listener.onError(this, new AdError());
    }

    public boolean isAdInvalidated() {
        return false;
    }

    public void destroy() {
    }
}
