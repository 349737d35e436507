package com.onesignal;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for the push-notification service's entry point (obfuscated name): a(Context) gives
 * the init builder, whose a() finishes the init and logs it. No notifications are received.
 */
public class ar {

    public static Builder a(Context context) {
        return new Builder(context);
    }

    public static class Builder {

        private final Context context;

        Builder(Context context) {
            this.context = context;
        }

        public void a() {
            Log.i("OneSignal", "push notifications started for " + context.getPackageName());
        }
    }
}
