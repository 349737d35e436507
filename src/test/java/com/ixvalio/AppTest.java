/*
 * Checks the app's start-up wiring under Robolectric: the Application class and launcher activity
 * that the manifest declares, the push-notification init logged by the OneSignal stub, and a tap
 * on the Appygen screen's image.
 */
package com.ixvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void appStartsFromTheManifestWithPushNotificationsAndTheSplashAsLauncher() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof UILApplication);
        // The stub receives no notifications, so its INFO log line is the only sign that the init
        // ran.
        assertTrue(ShadowLog.getLogsForTag("OneSignal").stream().anyMatch(l -> l.type == Log.INFO));
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.ixvalio");
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
    }

    @Test
    public void tapOnTheAppygenImageOpensTheSplashAndClosesTheScreen() {
        ActivityController<AppygenActivity> controller = Robolectric.buildActivity(AppygenActivity.class).setup();
        AppygenActivity activity = controller.get();

        // performClick runs ImageClickListener, which starts the splash and finishes this
        // activity; the shadow records the start instead of launching it.
        activity.findViewById(R.id.image).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
