/*
 * Drives MainActivity under Robolectric with an AppConfig passed as the "config" extra, and checks
 * the PDF reader's paging, the saved last page, banner and interstitial ads, the options menu and
 * the jump-to-page dialog. The PDF view and ad classes are stubs that draw nothing and log ads to
 * the "Ads" tag, so ad behaviour is read back from ShadowLog. Each test builds its own activity
 * through start().
 */
package com.ixvalio;

import static android.os.Looper.getMainLooper;
import static com.ixvalio.AppLauncher.dialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.view.Menu;
import android.view.ViewGroup;
import android.widget.NumberPicker;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A config as SplashActivity.applyConfig fills it: banner, interstitial, More Apps and item 1. */
    private static AppConfig config(String banner, String interstitial) {
        AppConfig config = new AppConfig();
        config.setShowBanner(banner != null);
        config.setBannerAdUnitId(banner);
        config.setShowInterstitial(interstitial != null);
        config.setInterstitialAdUnitId(interstitial);
        config.setMoreApps(true);
        config.setMoreAppsUrl("https://example.com/more-apps");
        config.setItem1Title("Help");
        config.setItem1Url("https://example.com/help");
        return config;
    }

    /**
     * setup() runs create, start and resume, so the PDF has loaded and any banner is attached
     * before the test looks.
     */
    private static MainActivity start(AppConfig config) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("config", config);
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @Test
    public void opensThePdfAtPageOneWithTheConfiguredBanner() {
        MainActivity main = start(config("banner-unit", null));

        assertEquals(0, main.pdfView.getCurrentPage());
        // Ten is the count of page objects that the PDFView stub finds in the asset MainActivity
        // loads.
        assertEquals(10, main.pdfView.getPageCount());
        ViewGroup img = main.findViewById(R.id.img);
        assertEquals("banner-unit", ((AdView) img.getChildAt(0)).getAdUnitId());

        ViewGroup noBanner = start(config(null, null)).findViewById(R.id.img);
        // With showBanner false no AdView is added, so the container stays empty.
        assertEquals(0, noBanner.getChildCount());
    }

    @Test
    public void resumesAfterTheSavedPageAndSavesTheCurrentPage() {
        // commit() writes synchronously, so the saved page is in place before the activity starts.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit().putInt("LastPage", 4).commit();

        MainActivity main = start(config(null, null));

        // A saved 4 comes back as 0-based page 4; after jumpTo(8) the listener hears 1-based page
        // 8 and 7 is stored, so the stored value is the 0-based index of the page shown.
        assertEquals(4, main.pdfView.getCurrentPage());
        assertEquals("Continuing where you left off", ShadowToast.getTextOfLatestToast());
        main.pdfView.jumpTo(8);
        assertEquals(7, PreferenceManager.getDefaultSharedPreferences(main).getInt("LastPage", 0));
    }

    @Test
    public void interstitialShowsAtEveryFifthPageChange() {
        MainActivity main = start(config(null, "interstitial-unit"));

        // Showing page 1 was the first change; each shown ad must have been loaded again.
        int[] shownAfter = new int[11];
        for (int page = 2; page <= 10; page++) {
            main.pdfView.jumpTo(page);
            // Counts are running totals, because ShadowLog keeps every message logged so far in
            // the test.
            shownAfter[page] = (int) ShadowLog.getLogsForTag("Ads").stream()
                    .filter(l -> l.msg.equals("interstitial shown: interstitial-unit")).count();
        }
        // Jumps to pages 2 through 10 are changes 2 through 10, so the ad shows at changes 5 and
        // 10: 0 shown after page 4, 1 after pages 5 to 9 and 2 after page 10. The stub's show
        // clears its loaded flag, so the second show proves a reload.
        assertEquals(0, shownAfter[4]);
        assertEquals(1, shownAfter[5]);
        assertEquals(1, shownAfter[9]);
        assertEquals(2, shownAfter[10]);
    }

    @Test
    public void optionsMenuShowsConfiguredItemsAndOpensTheirPages() {
        MainActivity main = start(config(null, null));
        Menu menu = new RoboMenu(main);
        main.onCreateOptionsMenu(menu);

        // config() turns on More Apps and item 1 only, so items 2 and 3 stay hidden.
        assertTrue(menu.findItem(R.id.MoreApps).isVisible());
        assertEquals("Help", menu.findItem(R.id.item1).getTitle());
        assertFalse(menu.findItem(R.id.item2).isVisible() || menu.findItem(R.id.item3).isVisible());

        main.onOptionsItemSelected(menu.findItem(R.id.item1));
        // Each item starts an activity whose data URI is its target; getNextStartedActivity
        // removes the intent it returns, so each check sees the next one.
        assertEquals("https://example.com/help", shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(menu.findItem(R.id.MoreApps));
        assertEquals("https://example.com/more-apps", shadowOf(main).getNextStartedActivity().getDataString());
        main.onOptionsItemSelected(menu.findItem(R.id.rate));
        // The config sets no rate URL, so this target does not come from it.
        assertEquals("https://play.google.com/store/apps/details?id=com.ixvalio",
                shadowOf(main).getNextStartedActivity().getDataString());
        // The home item finishes the activity instead of starting another.
        main.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertTrue(main.isFinishing());
    }

    @Test
    public void jumpToPageDialog() {
        MainActivity main = start(config(null, null));
        main.onOptionsItemSelected(new RoboMenuItem(R.id.JumpTo));
        AlertDialog dialog = dialog();
        ViewGroup custom = dialog.findViewById(android.support.v7.appcompat.R.id.custom);
        // This lookup holds only while the picker is the first child of the first child of the
        // dialog's custom panel.
        NumberPicker picker = (NumberPicker) ((ViewGroup) custom.getChildAt(0)).getChildAt(0);
        assertEquals(1, picker.getMinValue());
        // The picker runs from 1 to 9 while the PDF has 10 pages, so its maximum is one below the
        // page count.
        assertEquals(9, picker.getMaxValue());

        picker.setValue(7);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's button handling runs through the main looper, so the looper is idled before
        // the page is read.
        shadowOf(getMainLooper()).idle();
        // Picking 7 lands on 0-based page 6, so the picked value is taken as a 1-based page.
        assertEquals(6, main.pdfView.getCurrentPage());

        // A value not below the page count cannot be picked here; the listener still refuses it.
        NumberPicker tooFar = new NumberPicker(main);
        tooFar.setMaxValue(10);
        tooFar.setValue(10);
        // Value 10 equals the page count; calling the listener directly gets past the picker's
        // range, and the toast shows the listener turns it down with the page still at 6.
        new JumpToPageListener(main, tooFar).onClick(dialog, AlertDialog.BUTTON_POSITIVE);
        assertEquals("This page does not exist.", ShadowToast.getTextOfLatestToast());
        assertEquals(6, main.pdfView.getCurrentPage());

        main.onOptionsItemSelected(new RoboMenuItem(R.id.JumpTo));
        dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(getMainLooper()).idle();
        // Negative closes the dialog without a jump; dialog() gives null once the latest dialog is
        // no longer showing.
        assertNull(dialog());
    }
}
