package com.google.android.gms.ads;

/**
 * Stand-in for the ad service's banner sizes (ads are not rebuilt here).
 */
public class AdSize {

    public static final AdSize SMART_BANNER = new AdSize();
}
