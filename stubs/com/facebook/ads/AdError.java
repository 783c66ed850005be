// Stand-in for the ad service's SDK: there is no ad server here, so no ad ever loads.
package com.facebook.ads;

/** Why an ad did not load; the stand-in only ever reports no fill. */
public class AdError {
}
