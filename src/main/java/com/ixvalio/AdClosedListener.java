/*
 * Moves the splash screen on to the main screen, with the chosen config, once the interstitial ad
 * is closed.
 */
package com.ixvalio;

import com.google.android.gms.ads.AdListener;

class AdClosedListener extends AdListener {

    final SplashActivity activity;
    final AppConfig config;

    AdClosedListener(SplashActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }

    @Override
    public void onAdClosed() {
        activity.startMainActivity(config);
    }
}
