/*
 * Shows a fading logo and a progress bar while it fetches the app config, then opens MainActivity
 * with an AppConfig built from it. On creation it checks the network, preloads an interstitial
 * with an ad unit id stored by an earlier run, and sends the package name and network country code
 * to the server, with ConfigCallback reporting back. Responses go through decryptConfig and
 * ApiClient.getJsonString, and applyConfig turns the fields into an AppConfig, then either
 * schedules the interstitial after 3.5 seconds or starts the main screen at once. Config text and
 * the interstitial id are kept in EncryptedPreferences, so a later failed request can reuse them.
 */
package com.ixvalio;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Random;

public class SplashActivity extends AppCompatActivity {

    /**
     * Created in onCreate only when the network is up; the config methods read fields through it.
     */
    ApiClient apiClient;
    /**
     * Used by ConfigCallback when no saved config exists, and passed through decryptConfig like
     * any server response.
     */
    String encryptedDefaultConfig = "7503be04062b8b0485b82c0e4f0b0e85c5426b2b23c9c4542402b955ce69d81447dab94931f61cd17addf86bb10f11fbd5ac17803f917e189191cbbd7ac199f5b03361871e56fc1a6585edf6d73d75083d5f7dd354f615a1c6b5c77503875146056c52f4b2c29197d4201c1effd9ef461ba41c1826be29d83c21bf7e2e2b9ea488f0089db36226bfe5e08cd1972ad85d6f8569dca324e155911b45acd1a14c014b3a78ad9dc3f7d92ee33db242a11656947e6ab995cbdf83a8892420b6eef7b2dab9e355c72ad536497e6b389ee30e6f6bc620fe26d30c174aaa07ede75d7d1ae9b75fc0ba4b76bf39fc897656ae476a378c4763e1617b647b3f9483c3fecdcc";
    /**
     * Created in onCreate when the network is available; applyConfig attaches AdClosedListener to
     * it, and DelayedAdRunnable shows it.
     */
    InterstitialAd interstitialAd;


    /**
     * finish removes the splash from the back stack, so pressing back in MainActivity does not
     * return here.
     */
    public void startMainActivity(AppConfig config) {
        Intent i = new Intent(getApplicationContext(), MainActivity.class);
        i.putExtra("config", config);
        startActivity(i);
        finish();
    }

    public void loadConfig(String jsonString) {

        // Used for the saved config and the built-in default; only the ad and virality fields are
        // read, so menu items stay hidden.
        jsonString = decryptConfig(jsonString);

        if (jsonString != null && !jsonString.isEmpty()) {
            // Picks between two ad unit sets at random on each call; when true, the AdmobBanner1
            // and AdmobInterstitial1 values replace the first pair, even if they are null.
            boolean ab = (new Random()).nextBoolean();
            String admobBanner = apiClient.getJsonString(jsonString, "AdmobBanner");
            String admobInterstitial = apiClient.getJsonString(jsonString, "AdmobInterstitial");
            String Virality = apiClient.getJsonString(jsonString, "Virality");

            if (ab) {
                admobBanner = apiClient.getJsonString(jsonString, "AdmobBanner1");
                admobInterstitial = apiClient.getJsonString(jsonString, "AdmobInterstitial1");
            }
            applyConfig(admobBanner, admobInterstitial, Virality, null, null, null, null, null, null, null);
        } else {
            Log.e("ERROR", "CANNOT UNSEE");
            // Reached when decryption fails or gives empty text, and the dialog then ends the
            // activity.
            showServerDownDialog();
        }
    }

    public void fetchConfig(String pkg, String cc) {
        // Asynchronous: the result arrives later in ConfigCallback, which calls back into this
        // activity.
        apiClient.apiService.hello(pkg, cc,
                new ConfigCallback(this));
    }

    /**
     * Missing or empty strings switch a feature off rather than failing.
     */
    public void applyConfig(String admobBanner, String admobInterstitial, String Virality, String moreApps,
                            String item1_title, String item2_title, String item3_title, String item1_url, String item2_url, String item3_url) {

        AppConfig config = new AppConfig();

        if (admobBanner == null || admobBanner.isEmpty()) {
            config.setShowBanner(false);

        } else {
            config.setShowBanner(true);
            config.setBannerAdUnitId(admobBanner);
        }

        if (admobInterstitial == null || admobInterstitial.isEmpty()) {
            config.setShowInterstitial(false);
        } else {
            config.setShowInterstitial(true);
            config.setInterstitialAdUnitId(admobInterstitial);
            // Stores the interstitial id so the next launch can preload an ad before the request
            // returns.
            saveBackupConfig(admobInterstitial);
        }

        // Only 0 and 1 are read, and any other value leaves virality at its default of false.
        if (Virality == null || Virality.isEmpty() || Virality.equalsIgnoreCase("0")) {
            config.setVirality(false);
        } else if (Virality.equalsIgnoreCase("1")) {
            config.setVirality(true);
        }

        // Any value other than null, empty or 0 is taken as the more-apps url itself.
        if (moreApps == null || moreApps.isEmpty() || moreApps.equalsIgnoreCase("0")) {
            config.setMoreApps(false);
        } else {
            config.setMoreApps(true);
            config.setMoreAppsUrl(moreApps);
        }


        // Each menu item needs both a title and a url; a lone title or url is not stored.
        if (item1_title != null && item1_url != null) {
            config.setItem1Title(item1_title);
            config.setItem1Url(item1_url);
        }

        if (item2_title != null && item2_url != null) {
            config.setItem2Title(item2_title);
            config.setItem2Url(item2_url);
        }


        if (item3_title != null && item3_url != null) {
            config.setItem3Title(item3_title);
            config.setItem3Url(item3_url);
        }


        // The listener is attached before the delay, so closing the ad opens the main screen, and
        // DelayedAdRunnable opens it directly if no ad has loaded after 3500 ms.
        if (config.showInterstitial) {

            Handler handler = new Handler();
            interstitialAd.setAdListener(new AdClosedListener(this, config));
            handler.postDelayed(new DelayedAdRunnable(this, config), 3500);
        } else {
            startMainActivity(config);
        }
    }

    /**
     * Used for fresh server responses and reads every field, including more-apps and the three
     * menu items.
     */
    public void loadFallbackConfig(String jsonString) {

        jsonString = decryptConfig(jsonString);

        if (jsonString != null && !jsonString.isEmpty()) {
            String admobBanner = apiClient.getJsonString(jsonString, "AdmobBanner");
            String admobInterstitial = apiClient.getJsonString(jsonString, "AdmobInterstitial");
            String Virality = apiClient.getJsonString(jsonString, "Virality");
            String moreapps = apiClient.getJsonString(jsonString, "MoreAppsUrl");
            String item1_title = apiClient.getJsonString(jsonString, "item1_text");
            String item2_title = apiClient.getJsonString(jsonString, "item2_text");
            String item3_title = apiClient.getJsonString(jsonString, "item3_text");
            String item1_url = apiClient.getJsonString(jsonString, "item1_url");
            String item2_url = apiClient.getJsonString(jsonString, "item2_url");
            String item3_url = apiClient.getJsonString(jsonString, "item3_url");

            applyConfig(admobBanner, admobInterstitial, Virality, moreapps, item1_title, item2_title, item3_title, item1_url, item2_url, item3_url);
        } else {

            // When the response cannot be decrypted, a second built-in config is tried, and if
            // that also fails nothing is applied.
            String defaultjson = "7503be04062b8b0485b82c0e4f0b0e85efeaff931187223e63508fb838fcfbc875139310221f99caf84812d9544dec0dd3b2ec12d04305fbaae19deb9f78fe37f1114a3c58aadcc19aa4f6ed0e29d64859829d29ce6574ae0f407e9251b2cb97ffc1450cc644290bde24192d98209f57e353a4ca39c5860ce4450ddaa0144c71009196c6acd89ff4d5312a22519db031";
            String defaultdec = decryptConfig(defaultjson);

            if (defaultdec != null && !defaultdec.isEmpty()) {
                String admobBanner = apiClient.getJsonString(defaultdec, "AdmobBanner");
                String admobInterstitial = apiClient.getJsonString(defaultdec, "AdmobInterstitial");
                String Virality = apiClient.getJsonString(defaultdec, "Virality");
                applyConfig(admobBanner, admobInterstitial, Virality, null, null, null, null, null, null, null);
            }

        }
    }

    public void saveBackupConfig(String jsonConfig) {
        // Each preference method builds its own EncryptedPreferences with the same file, secret
        // and key setting, so they all see the same entries.
        EncryptedPreferences prefs = new EncryptedPreferences(getApplicationContext(), "preferences", "AOIFDc8795ZD5", true);
        prefs.putString("bkpad", jsonConfig);
    }

    public String decryptConfig(String jsonConfig) {
        // Any failure, in decryption or URL decoding, is caught and gives null, which callers
        // treat like an empty config.
        Decryptor aes = new Decryptor();
        String decryptedJson = null;
        try {
            decryptedJson = new String(aes.decrypt(jsonConfig), "UTF-8");
            decryptedJson = URLDecoder.decode(decryptedJson, "UTF-8").replace("\\/", "/");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return decryptedJson;
    }

    public void saveConfig(String jsonConfig) {
        EncryptedPreferences prefs = new EncryptedPreferences(getApplicationContext(), "preferences", "AOIFDc8795ZD5", true);
        // Keeps the response text as received under data, for ConfigCallback's failure path.
        prefs.putString("data", jsonConfig);
    }

    public String loadBackupConfig() {
        EncryptedPreferences prefs = new EncryptedPreferences(getApplicationContext(), "preferences", "AOIFDc8795ZD5", true);
        // Returns null when no interstitial id has been stored yet, e.g. on first launch.
        return prefs.getString("bkpad");
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // A network that is still connecting also counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    public void showNoInternetDialog() {
        AlertDialog.Builder builder;

        builder = new AlertDialog.Builder(this);

        // Set up the builder
        builder.setMessage("Your device is not connected to the internet. Please check your internet connection and try again.");

        // Choosing Okay and cancelling the dialog both finish the activity.
        builder.setPositiveButton("Okay", new NoInternetOkListener(this));

        builder.setOnCancelListener(new NoInternetCancelListener(this));

        builder.create().show();
    }

    public String loadSavedConfig() {

        EncryptedPreferences prefs = new EncryptedPreferences(getApplicationContext(), "preferences", "AOIFDc8795ZD5", true);
        return prefs.getString("data");
    }

    public void showServerDownDialog() {
        AlertDialog.Builder builder;
        builder = new AlertDialog.Builder(this);

        // Set up the builder
        builder.setMessage("Oops, our server is down for maintenance. Please check back later, thank you!");

        builder.setPositiveButton("Okay", new ServerDownOkListener(this));

        builder.setOnCancelListener(new SplashCancelListener(this));

        builder.create().show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        ImageView logo = findViewById(R.id.logo);
        final ProgressBar progressBar = findViewById(R.id.progressBar);


        Animation fadeinAnim = AnimationUtils.loadAnimation(this, R.anim.fadein);
        logo.startAnimation(fadeinAnim);

        // The country code comes from the mobile network, so it can be empty on a device with
        // none.
        TelephonyManager tm = (TelephonyManager) getApplicationContext().getSystemService(getApplicationContext().TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();

        try {
            countryCodeValue.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            countryCodeValue = "unk";
        }

        // An empty code is sent as unk, so the query parameter is never blank.
        if (countryCodeValue.isEmpty()) {
            countryCodeValue = "unk";
        }

        progressBar.setIndeterminate(true);
        progressBar.setVisibility(View.VISIBLE);

        if (isNetworkAvailable()) {

            interstitialAd = new InterstitialAd(this);
            String adMobUnitId = loadBackupConfig();
            // Only preloads when an earlier run saved an interstitial id.
            if (adMobUnitId != null) {
                interstitialAd.setAdUnitId(adMobUnitId);
                AdRequest adRequest = new AdRequest.Builder().build();
                interstitialAd.loadAd(adRequest);
            }
            apiClient = new ApiClient();
            fetchConfig(this.getApplicationContext().getPackageName(), countryCodeValue);

        } else {
            // Without a network no request is made, and the dialog ends the activity.
            showNoInternetDialog();
        }


    }
}
