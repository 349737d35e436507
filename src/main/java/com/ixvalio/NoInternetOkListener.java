/*
 * Finishes the splash activity when Okay is pressed in the no-internet dialog, since no config can
 * be fetched.
 */
package com.ixvalio;

import android.content.DialogInterface;

class NoInternetOkListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    NoInternetOkListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
