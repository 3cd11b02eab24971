/*
 * Carries one advertisement-video record parsed from JSON by Gson: an int ad flag, the video URL,
 * its MD5 string, a jump URL and a title. Each field is bound by @SerializedName to a JSON key of
 * the same name. The getters and setters only read and write those fields, and toString prints all
 * five for logging.
 */
package com.tortatix.pwrdsdk_lib.bean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AdvertisementVideoBean {

    /**
     * An int, so a missing or null JSON key leaves it at 0 after Gson parsing.
     */
    @Expose
    @SerializedName("hasAd")
    private int hasAd;
    @Expose
    @SerializedName("videoUrl")
    private String videoUrl;
    @Expose
    @SerializedName("adJumpUrl")
    private String adJumpUrl;
    @Expose
    @SerializedName("videoMd5")
    private String videoMd5;
    @Expose
    @SerializedName("adTitle")
    private String adTitle;

    public String getAdJumpUrl() {
        return this.adJumpUrl;
    }

    public String getAdTitle() {
        return this.adTitle;
    }

    public int getHasAd() {
        return this.hasAd;
    }

    public String getVideoMd5() {
        return this.videoMd5;
    }

    public String getVideoUrl() {
        return this.videoUrl;
    }

    public void setAdJumpUrl(String adJumpUrl) {
        this.adJumpUrl = adJumpUrl;
    }

    public void setAdTitle(String adTitle) {
        this.adTitle = adTitle;
    }

    public void setHasAd(int hasAd) {
        this.hasAd = hasAd;
    }

    public void setVideoMd5(String videoMd5) {
        this.videoMd5 = videoMd5;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String toString() {
        return "AdvertisementVideoBean{hasAd=" + this.hasAd + ", videoUrl='" + this.videoUrl + '\'' + ", adTitle='" + this.adTitle + '\'' + ", adJumpUrl='" + this.adJumpUrl + '\'' + ", videoMd5='" + this.videoMd5 + '\'' + '}';
    }
}
