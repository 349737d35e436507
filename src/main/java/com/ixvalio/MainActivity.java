/*
 * Displays a bundled PDF asset and surrounds it with ads, a saved reading position and a
 * config-driven options menu. The AppConfig passed from the splash screen decides whether a banner
 * is added and whether an interstitial is created; onCreate must read it before loading the view,
 * since the later callbacks read config. Each page change stores the current page in default
 * shared preferences and steps adCounter, which loads and later shows the interstitial. When
 * loading finishes, loadComplete jumps to the stored page plus one, and menu choices open
 * configured links, the store listing or a jump-to-page dialog.
 */
package com.ixvalio;

import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.widget.NumberPicker;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

public class MainActivity extends AppCompatActivity implements OnLoadCompleteListener, OnPageChangeListener {

    /**
     * Set in onCreate; JumpToPageListener also reads it to check and change the page.
     */
    PDFView pdfView;
    /**
     * Passed to defaultPage when the document starts loading.
     */
    Integer startPage = 1;
    /**
     * Created only when config.showInterstitial is true, which is why each use here checks that
     * flag first.
     */
    InterstitialAd interstitialAd;
    /**
     * Cycles 0 to 4, one step per call of onPageChanged(page, pageCount). At 1 the interstitial is loaded, and
     * at 4 it is shown and the count is reset. The result is one show attempt every five calls.
     */
    int adCounter;
    /**
     * Read from the intent extra in onCreate; the menu and page callbacks below all read it.
     */
    AppConfig config;

    /**
     * A new request is built for each load; this runs on creation and again from onPageChanged.
     */
    private void loadInterstitialAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }


    @Override
    public void loadComplete(int pageCount) {

        // LastPage is written by onPageChanged, and 0 means nothing has been stored.
        final int lastPage = PreferenceManager.getDefaultSharedPreferences(this)
                .getInt("LastPage", 0);
        if (lastPage > 0) {
            // Example: a stored 4 makes the viewer jump to 5.
            pdfView.jumpTo(lastPage + 1);
            Toast.makeText(this, "Continuing where you left off", Toast.LENGTH_LONG).show();
        }


    }


    @Override
    public void onPageChanged(int page, int pageCount) {

        // Only pages above 1 are saved, so pages 0 and 1 keep the previous value, and the value
        // written is the viewer's current page rather than the page argument.
        if (page > 1) {
            Log.e("Save Prefences", "Page " + String.valueOf(page));
            SharedPreferences.Editor editor = PreferenceManager
                    .getDefaultSharedPreferences(this)
                    .edit();
            editor.putInt("LastPage", pdfView.getCurrentPage());
            editor.apply();

        }


        // Showing only when isLoaded is true means a load still in progress is skipped, and the
        // next cycle requests a fresh ad at count 1.
        if (adCounter == 4) {
            if (config.showInterstitial) {
                if (interstitialAd.isLoaded()) {
                    interstitialAd.show();
                }
            }
            adCounter = 0;
        } else {
            if (adCounter == 1) {
                // the interstitial only exists when it is enabled in the config
                if (config.showInterstitial) {
                    loadInterstitialAd();
                }
                adCounter++;
            } else {
                adCounter++;
            }
        }

        // With exactly two pages, every call passes 2 to pdfView.jumpTo.
        if (pageCount == 2) {
            pdfView.jumpTo(2);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.app_name);
        setContentView(R.layout.activity_main);


        // Reset here so each new activity instance starts the ad cycle at 0.
        adCounter = 0;

        Intent intent = getIntent();
        // The cast expects SplashActivity to have put an AppConfig under the config key.
        config = (AppConfig) intent.getSerializableExtra("config");


        pdfView = findViewById(R.id.pdfView);
        // The listeners registered here call loadComplete once loading finishes and onPageChanged
        // on each page change.
        pdfView.fromAsset("adobe.pdf")
                .defaultPage(startPage)
                .onPageChange(this)
                .enableDoubletap(false)
                .enableAnnotationRendering(false)
                .enableSwipe(true)
                .onLoad(this)
                .load();

        // The banner is built in code and added to the img layout only when a banner unit id was
        // supplied.
        if (config.showBanner) {
            AdView adView = new AdView(this);
            adView.setAdUnitId(config.bannerAdUnitId);
            adView.setAdSize(AdSize.SMART_BANNER);
            RelativeLayout layout = findViewById(R.id.img);
            layout.addView(adView);
            AdRequest adRequest1 = new AdRequest.Builder()
                    .build();
            adView.loadAd(adRequest1);
        }


        if (config.showInterstitial) {
            interstitialAd = new InterstitialAd(this);
            interstitialAd.setAdUnitId(config.interstitialAdUnitId);
            loadInterstitialAd();
        }


    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.main, menu);

        // Hides the more-apps entry when the config has not enabled it.
        if (!config.moreApps) {
            menu.findItem(R.id.MoreApps).setVisible(false);
        }

        if (!config.moreApps) {
            menu.findItem(R.id.MoreApps).setVisible(false);
        }

        // A null title hides the entry; otherwise the configured title replaces the menu text.
        if (config.item1Title == null) {
            menu.findItem(R.id.item1).setVisible(false);
        } else {
            menu.findItem(R.id.item1).setTitle(config.item1Title);
        }

        if (config.item2Title == null) {
            menu.findItem(R.id.item2).setVisible(false);
        } else {
            menu.findItem(R.id.item2).setTitle(config.item2Title);
        }

        if (config.item3Title == null) {
            menu.findItem(R.id.item3).setVisible(false);
        } else {
            menu.findItem(R.id.item3).setTitle(config.item3Title);
        }


        return true;
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The method returns true after the switch, so every item counts as handled, including
        // unlisted ids.
        switch (item.getItemId()) {
            case R.id.item1:
                // This url check pairs with the title check in onCreateOptionsMenu, since
                // applyConfig sets both or neither.
                if (config.item1Url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.item1Url)));
                }
                break;
            case R.id.item2:
                if (config.item2Url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.item2Url)));
                }
                break;
            case R.id.item3:
                if (config.item3Url != null) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.item3Url)));
                }
                break;

            case R.id.MoreApps:
                if (config.moreApps) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(config.moreAppsUrl)));
                }
                break;
            case R.id.rate:
                // Opens this package's store listing in any app that handles the view intent.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + this.getApplicationContext().getPackageName())));
                break;

            case R.id.JumpTo:
                RelativeLayout rlv = new RelativeLayout(this);


                final NumberPicker number = new NumberPicker(this);
                // The picker ranges from 1 to page count minus 1, e.g. 1 to 9 for a ten-page file,
                // and JumpToPageListener still checks the value against the page count.
                number.setMaxValue(pdfView.getPageCount() - 1);
                number.setMinValue(1);

                RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(50, 50);
                RelativeLayout.LayoutParams numPicerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                numPicerParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

                rlv.setLayoutParams(rlp);
                rlv.addView(number, numPicerParams);

                AlertDialog.Builder alertDialogBuilder = new
                        AlertDialog.Builder(
                        this);

                // With setCancelable(false) the dialog closes only through its two buttons.
                alertDialogBuilder.setTitle("Jump to Page");
                // set dialog message
                alertDialogBuilder
                        .setView(rlv)
                        .setCancelable(false)
                        .setPositiveButton("Ok", new JumpToPageListener(this, number))
                        .setNegativeButton("Cancel", new CancelDialogListener(this));
                // create alert dialog and show it
                alertDialogBuilder.create().show();

                break;

            // The home button behaves like back.
            case android.R.id.home:
                onBackPressed();
                break;
        }


        return true;
    }


}
