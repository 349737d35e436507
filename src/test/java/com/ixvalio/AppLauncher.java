package com.ixvalio;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import configserver.ConfigServer;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

/**
 * The start: runs the app against the config server stand-in, doing Android's part and no more,
 * and prints what the screens show. Left out of the test run; run it with
 * {@code mvn -q test -Dtest=AppLauncher}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        ConfigServer server = startConfigServer();
        try {
            // Robolectric has made the Application from the manifest; now the launcher activity.
            Application app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            Activity splash = start(launch);

            runMainLooperUntil(() -> shadowOf(splash).peekNextStartedActivity() != null || dialog() != null, 20);
            Intent next = shadowOf(splash).getNextStartedActivity();
            if (next == null) {
                System.out.println(dialog() == null ? "The splash screen stays up."
                        : "Dialog: " + message(dialog()));
                return;
            }
            printReadingScreen((MainActivity) start(next));
        } finally {
            server.stop();
        }
    }

    /** Starts the activity that the intent names, with that intent, as Android does. */
    private static Activity start(Intent intent) throws ClassNotFoundException {
        return Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
    }

    private static void printReadingScreen(MainActivity main) {
        System.out.println("Title: " + main.getTitle());
        System.out.println("Page " + (main.pdfView.getCurrentPage() + 1) + " of " + main.pdfView.getPageCount());
        ViewGroup img = main.findViewById(R.id.img);
        System.out.println(img.getChildCount() > 0 && img.getChildAt(0) instanceof AdView
                ? "Banner: " + ((AdView) img.getChildAt(0)).getAdUnitId() : "No banner");
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.isVisible()) {
                System.out.println("Menu item: " + item.getTitle());
            }
        }
    }

    /**
     * The config server stand-in on a free port, with the JVM's HTTPS proxy pointed at it and its
     * key as the JVM's trust store.
     */
    static ConfigServer startConfigServer() throws Exception {
        ConfigServer server = ConfigServer.start(0, Paths.get("stubs", "configs"));
        System.setProperty("javax.net.ssl.trustStore", ConfigServer.KEY_STORE.toString());
        System.setProperty("javax.net.ssl.trustStorePassword", ConfigServer.STORE_PASSWORD);
        proxyTo(server.port());
        return server;
    }

    static void proxyTo(int port) {
        System.setProperty("https.proxyHost", "localhost");
        System.setProperty("https.proxyPort", String.valueOf(port));
    }

    static AlertDialog dialog() {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    static CharSequence message(AlertDialog dialog) {
        return ((TextView) dialog.findViewById(android.R.id.message)).getText();
    }

    /**
     * Runs the main looper, its clock included, until done or until the seconds run out; the
     * network answers on other threads in real time.
     */
    static boolean runMainLooperUntil(BooleanSupplier done, int seconds) throws InterruptedException {
        for (int i = 0; i < seconds * 20; i++) {
            shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            if (done.getAsBoolean()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }
}
