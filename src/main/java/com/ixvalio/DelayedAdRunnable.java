/*
 * Runs after the splash delay and shows the preloaded interstitial if ready, whose closing
 * continues via AdClosedListener. Otherwise it opens the main screen directly.
 */
package com.ixvalio;

class DelayedAdRunnable implements Runnable {


    final SplashActivity activity;
    final AppConfig config;

    DelayedAdRunnable(SplashActivity activity, AppConfig config) {
        this.activity = activity;
        this.config = config;
    }


    @Override
    public void run() {
        if (activity.interstitialAd.isLoaded()) {
            activity.interstitialAd.show();
        } else {
            activity.startMainActivity(config);
        }
    }
}
