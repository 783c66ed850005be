// Stand-in for the ad service's SDK: there is no ad server here, so no ad ever loads.
package com.facebook.ads;

public interface Ad {
    boolean isAdInvalidated();
}
