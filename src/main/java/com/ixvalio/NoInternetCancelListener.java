/*
 * Finishes the splash activity when the no-internet dialog is cancelled, so the app cannot
 * continue without a network.
 */
package com.ixvalio;

import android.content.DialogInterface;

class NoInternetCancelListener implements DialogInterface.OnCancelListener {

    final SplashActivity activity;

    NoInternetCancelListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
