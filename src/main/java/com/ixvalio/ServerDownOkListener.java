/*
 * Finishes the splash activity when Okay is pressed in the server-down dialog, so the app closes
 * instead of waiting.
 */
package com.ixvalio;

import android.content.DialogInterface;

class ServerDownOkListener implements DialogInterface.OnClickListener {

    final SplashActivity activity;

    ServerDownOkListener(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.finish();
    }
}
