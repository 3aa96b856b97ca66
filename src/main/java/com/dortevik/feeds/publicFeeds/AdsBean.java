package com.dortevik.feeds.publicFeeds;

import java.io.Serializable;

/**
 * An ad shown as a row of the public feeds list: its id (for the click count), image, link and
 * English and Spanish titles.
 */
public class AdsBean implements Serializable {
    private String adId, adImage, adUrl, titleEng, titleSpanish;

    public AdsBean(String adId, String adImage, String adUrl, String titleEng, String titleSpanish) {
        this.adId = adId;
        this.adImage = adImage;
        this.adUrl = adUrl;
        this.titleEng = titleEng;
        this.titleSpanish = titleSpanish;
    }

    public String getAdId() {
        return adId;
    }

    public String getAdImage() {
        return adImage;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public String getTitleEng() {
        return titleEng;
    }

    public String getTitleSpanish() {
        return titleSpanish;
    }
}
