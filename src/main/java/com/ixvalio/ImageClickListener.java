package com.ixvalio;

import android.content.Intent;
import android.view.View;

/**
 * A tap on the Appygen image opens the app at its splash screen and closes the Appygen screen.
 */
class ImageClickListener implements View.OnClickListener {

    final AppygenActivity activity;

    ImageClickListener(AppygenActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, SplashActivity.class));
        activity.finish();
    }
}
