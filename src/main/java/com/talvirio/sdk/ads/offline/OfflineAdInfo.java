/*
 * Base record for one offline ad, shared by subclasses such as OfflineAdConfig. It holds the ad's
 * identity (ad id and placement id), its content (markup, deep link, click and landing URLs,
 * title, size and a VAST entity), timing and ordering values (creation time, expiry time,
 * priority) and two counters for shows and retries. Every field is reached only through a getter
 * and a setter, so rules such as when an ad expires or how often it may be shown live with the
 * code that reads and writes these values.
 */
package com.talvirio.sdk.ads.offline;

import com.talvirio.sdk.agreement.vast.VastEntity;

public class OfflineAdInfo {
    private String adId;
    private String adHtml;
    private String deepLink;
    private String clickUrl;
    private String landingUrl;
    private String title;
    private int width;
    private int height;
    private String impressionUrl;
    /**
     * The setter stores whatever reference it is given, and null is accepted.
     */
    private VastEntity vastEntity;
    /**
     * Creation time, expiry time and priority start at 0 and change only through their setters; no
     * method here compares the two times, so an expiry check has to be made by the caller.
     */
    private long createTime = 0;
    private long expireTime = 0;
    private int priority = 0;

    /**
     * Has no initializer, so Java gives it 0 until setTemplateType runs.
     */
    private int templateType;

    private String placementId;

    /**
     * Both counters start at 0 and only setShowCount and setRetryCount change them; there is no
     * increment method, so a caller reads, adds and writes back.
     */
    private int showCount = 0;
    private int retryCount = 0;


    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }

    public void setExpireTime(long expireTime) {
        this.expireTime = expireTime;
    }

    public void setVastEntity(VastEntity vastEntity) {
        this.vastEntity = vastEntity;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public String getAdId() {
        return adId;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setPlacementId(String placementId) {
        this.placementId = placementId;
    }

    public int getTemplateType() {
        return templateType;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public void setLandingUrl(String landingUrl) {
        this.landingUrl = landingUrl;
    }

    public String getPlacementId() {
        return placementId;
    }

    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getPriority() {
        return priority;
    }

    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public void setClickUrl(String clickUrl) {
        this.clickUrl = clickUrl;
    }

    public String getLandingUrl() {
        return landingUrl;
    }

    public void setDeepLink(String deepLink) {
        this.deepLink = deepLink;
    }

    public long getExpireTime() {
        return expireTime;
    }

    public void setAdHtml(String adHtml) {
        this.adHtml = adHtml;
    }

    public int getWidth() {
        return width;
    }

    public String getTitle() {
        return title;
    }

    public String getClickUrl() {
        return clickUrl;
    }

    public int getRetryCount() {
        return retryCount;
    }

    public int getShowCount() {
        return showCount;
    }

    public String getDeepLink() {
        return deepLink;
    }

    public String getAdHtml() {
        return adHtml;
    }

    public long getCreateTime() {
        return createTime;
    }

    public VastEntity getVastEntity() {
        return vastEntity;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public String getImpressionUrl() {
        return impressionUrl;
    }

    public void setImpressionUrl(String impressionUrl) {
        this.impressionUrl = impressionUrl;
    }
}
