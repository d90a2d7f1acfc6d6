/*
 * Stand-in for the StartApp SDK: the preferences of an ad request (its ad tag, muted video).
 */
package com.startapp.sdk.adsbase.model;

public class AdPreferences {

    private String adTag;
    private boolean videoMuted;

    public AdPreferences setAdTag(String adTag) {
        this.adTag = adTag;
        return this;
    }

    public String getAdTag() {
        return adTag;
    }

    public AdPreferences muteVideo() {
        videoMuted = true;
        return this;
    }

    public boolean isVideoMuted() {
        return videoMuted;
    }
}
