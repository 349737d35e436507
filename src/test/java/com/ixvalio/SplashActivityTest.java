/*
 * Runs SplashActivity under Robolectric against ConfigServer, started before each test on a free
 * port with the JVM's HTTPS proxy pointed at it, and covers each start-up path: no network, a
 * fetched config handed to MainActivity and saved, a preloaded interstitial, the saved config when
 * the server cannot be reached, nothing saved, and an answer that does not decrypt. The network
 * answers on other threads, so tests wait with runMainLooperUntil. The prefs field opens the same
 * file with the same secret as the app's store, so tests seed and read what the splash saves.
 */
package com.ixvalio;

import static android.os.Looper.getMainLooper;
import static com.ixvalio.AppLauncher.dialog;
import static com.ixvalio.AppLauncher.message;
import static com.ixvalio.AppLauncher.proxyTo;
import static com.ixvalio.AppLauncher.runMainLooperUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.app.AlertDialog;

import configserver.ConfigServer;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    private static final String BANNER = "ca-app-pub-3940256099942544/6300978111";
    private static final String BANNER1 = "ca-app-pub-3940256099942544/9214589741";
    private static final String INTERSTITIAL = "ca-app-pub-3940256099942544/1033173712";

    private final Context context = RuntimeEnvironment.getApplication();
    private final EncryptedPreferences prefs = new EncryptedPreferences(context, "preferences", "AOIFDc8795ZD5", true);
    private ConfigServer server;

    @Before
    public void startServer() throws Exception {
        server = AppLauncher.startConfigServer();
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    private SplashActivity launch() {
        return Robolectric.buildActivity(SplashActivity.class).setup().get();
    }

    private Intent mainActivityStartedBy(SplashActivity splash) throws InterruptedException {
        // Peeking leaves the intent in place, so the get on the next line can still read it.
        assertTrue(runMainLooperUntil(() -> shadowOf(splash).peekNextStartedActivity() != null, 20));
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
        return next;
    }

    private static void pressOkayAndExpectFinished(SplashActivity splash, String message) {
        AlertDialog dialog = dialog();
        assertEquals(message, message(dialog).toString());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The button's effect arrives through the main looper, so it is idled before checking that
        // the splash finished.
        shadowOf(getMainLooper()).idle();
        assertTrue(splash.isFinishing());
    }

    private static void makeServerUnreachable() throws Exception {
        // Port 0 takes a free port, and closing the socket at once leaves nothing listening there,
        // so proxy connections are refused.
        try (ServerSocket closed = new ServerSocket(0)) {
            proxyTo(closed.getLocalPort());
        }
    }

    @Test
    public void withoutNetworkTheNoInternetDialogsOkayClosesTheSplash() {
        // A null active network makes the device look offline; the dialog shows during setup, so
        // no wait is needed.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        SplashActivity splash = launch();

        pressOkayAndExpectFinished(splash, "Your device is not connected to the internet. "
                + "Please check your internet connection and try again.");
    }

    @Test
    public void serverConfigStartsMainActivityAndIsSaved() throws Exception {
        Intent next = mainActivityStartedBy(launch());

        AppConfig config = (AppConfig) next.getSerializableExtra("config");
        // These assertions hold only while the server's file for this package sets all four flags,
        // both units, item 1 and item 2, and leaves item 3 out.
        assertTrue(config.showBanner && config.showInterstitial && config.virality && config.moreApps);
        assertEquals(BANNER, config.bannerAdUnitId);
        assertEquals(INTERSTITIAL, config.interstitialAdUnitId);
        assertEquals("https://example.com/more-apps", config.moreAppsUrl);
        assertEquals("Help", config.item1Title);
        assertEquals("https://example.com/privacy", config.item2Url);
        assertNull(config.item3Title);
        // The saved data is the server's hex answer, not the decrypted JSON: it equals encode() of
        // the file.
        assertEquals(ConfigServer.encode(Files.readString(Paths.get("stubs/configs/com.ixvalio.json"))), prefs.getString("data"));
        // The interstitial unit is saved too, under "bkpad", the key the next test seeds to stand
        // for an earlier launch.
        assertEquals(INTERSTITIAL, prefs.getString("bkpad"));
    }

    @Test
    public void secondLaunchShowsThePreloadedInterstitialThenStartsMainActivity() throws Exception {
        // A unit saved by an earlier launch is loaded and shown by the splash, as its "Ads" log
        // line proves, and MainActivity still starts.
        prefs.putString("bkpad", "saved-unit");

        mainActivityStartedBy(launch());

        assertTrue(ShadowLog.getLogsForTag("Ads").stream().anyMatch(l -> l.msg.equals("interstitial shown: saved-unit")));
    }

    @Test
    public void unreachableServerUsesTheSavedConfigWithoutMenuItems() throws Exception {
        // The saved config must be in the hex form the server sends, because the splash reads it
        // through the same decryption as a fresh answer.
        prefs.putString("data", ConfigServer.encode("{\"AdmobBanner\":\"" + BANNER + "\",\"AdmobBanner1\":\"" + BANNER1
                + "\",\"MoreAppsUrl\":\"https://example.com/more-apps\",\"item1_text\":\"Help\",\"item1_url\":\"https://example.com/help\"}"));
        makeServerUnreachable();

        AppConfig config = (AppConfig) mainActivityStartedBy(launch()).getSerializableExtra("config");

        // Either of the two saved banner IDs passes, so the test does not depend on which one the
        // app picks.
        assertTrue(config.bannerAdUnitId.equals(BANNER) || config.bannerAdUnitId.equals(BANNER1));
        // From a saved config only the banner is turned on: interstitial, More Apps and item 1
        // stay off, though the saved JSON holds a More Apps URL and item 1.
        assertFalse(config.showInterstitial || config.moreApps);
        assertNull(config.item1Title);
    }

    @Test
    public void unreachableServerWithNothingSavedShowsServerDownDialog() throws Exception {
        makeServerUnreachable();
        SplashActivity splash = launch();

        // This dialog appears only after the connection fails, so the looper runs until it shows.
        assertTrue(runMainLooperUntil(() -> dialog() != null, 20));
        pressOkayAndExpectFinished(splash, "Oops, our server is down for maintenance. Please check back later, thank you!");
    }

    @Test
    public void answerThatCannotBeDecryptedLeavesTheSplashUp() throws Exception {
        // The replaced handler answers 200 with four characters, which make at most two bytes,
        // less than one 16-byte AES block, so Decryptor throws while the tunnel and TLS still
        // work.
        server.https.removeContext("/api/v1/hello");
        server.https.createContext("/api/v1/hello", exchange -> {
            exchange.sendResponseHeaders(200, 4);
            exchange.getResponseBody().write("abcd".getBytes());
            exchange.close();
        });
        SplashActivity splash = launch();

        // The raw answer is saved as data before decryption fails, so its arrival shows that the
        // request has completed.
        assertTrue(runMainLooperUntil(() -> prefs.getString("data") != null, 20));
        // Five more seconds with nothing to wait for give a late start or dialog the time to
        // appear before the test asserts that neither did.
        runMainLooperUntil(() -> false, 5);
        assertNull(shadowOf(splash).getNextStartedActivity());
        assertNull(dialog());
        assertFalse(splash.isFinishing());
    }
}
