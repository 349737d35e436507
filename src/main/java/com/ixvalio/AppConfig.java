/*
 * Holds the ad, menu and link settings that SplashActivity builds from config JSON and passes to
 * MainActivity as a serializable intent extra, so every field must stay serializable.
 */
package com.ixvalio;

import java.io.Serializable;

public class AppConfig implements Serializable {

    /**
     * Set only when showBanner is true, otherwise it stays null; the same holds for
     * interstitialAdUnitId and showInterstitial.
     */
    public String bannerAdUnitId;
    public String interstitialAdUnitId;
    String moreAppsUrl;
    public boolean showBanner;
    public boolean showInterstitial;
    /**
     * Boxed, unlike the other flags; applyConfig always sets it, and MainActivity unboxes it when
     * building and handling the menu.
     */
    Boolean moreApps;
    public boolean virality;
    /**
     * Each item title is set only together with its matching url, and MainActivity hides the menu
     * entry while the title is null.
     */
    String item1Title;
    String item2Title;
    String item3Title;
    String item1Url;
    String item2Url;
    String item3Url;

    public void setBannerAdUnitId(String bannerAdUnitId) {
        this.bannerAdUnitId = bannerAdUnitId;
    }

    public void setShowBanner(boolean showBanner) {
        this.showBanner = showBanner;
    }

    public void setInterstitialAdUnitId(String interstitialAdUnitId) {
        this.interstitialAdUnitId = interstitialAdUnitId;
    }

    public void setShowInterstitial(boolean showInterstitial) {
        this.showInterstitial = showInterstitial;
    }

    public void setMoreAppsUrl(String moreAppsUrl) {
        this.moreAppsUrl = moreAppsUrl;
    }

    public void setVirality(boolean virality) {
        this.virality = virality;
    }

    public void setItem1Title(String item1Title) {
        this.item1Title = item1Title;
    }

    public void setMoreApps(boolean moreApps) {
        this.moreApps = moreApps;
    }

    public void setItem1Url(String item1Url) {
        this.item1Url = item1Url;
    }

    public void setItem2Title(String item2Title) {
        this.item2Title = item2Title;
    }

    public void setItem2Url(String item2Url) {
        this.item2Url = item2Url;
    }

    public void setItem3Title(String item3Title) {
        this.item3Title = item3Title;
    }

    public void setItem3Url(String item3Url) {
        this.item3Url = item3Url;
    }
}
