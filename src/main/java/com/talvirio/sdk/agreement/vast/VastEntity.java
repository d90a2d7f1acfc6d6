package com.talvirio.sdk.agreement.vast;

/**
 * A parsed VAST ad: the creative's id, the media file chosen for the ad size and the companion
 * (end card) ad. Their addresses can be swapped for local copies once cached.
 */
public class VastEntity {
    private String createId;
    private MediaFile currentMediaFile;
    private CompanionAd currentCompanionAd;

    public String getCreateId() {
        return createId;
    }

    public void setCreateId(String createId) {
        this.createId = createId;
    }

    public MediaFile getCurrentMediaFile() {
        return currentMediaFile;
    }

    /**
     * Null means no usable media; AgreementManager.show refuses such an entity.
     */
    public void setCurrentMediaFile(MediaFile currentMediaFile) {
        this.currentMediaFile = currentMediaFile;
    }

    public CompanionAd getCurrentCompanionAd() {
        return currentCompanionAd;
    }

    /**
     * parseVast always sets one, possibly without an image.
     */
    public void setCurrentCompanionAd(CompanionAd currentCompanionAd) {
        this.currentCompanionAd = currentCompanionAd;
    }

    /** One MediaFile of the VAST creative: the address of the video or audio. */
    public static class MediaFile {
        private String mediaFile;

        public String getMediaFile() {
            return mediaFile;
        }

        /**
         * Holds a URL, or a local file path once the media is cached.
         */
        public void setMediaFile(String mediaFile) {
            this.mediaFile = mediaFile;
        }
    }

    /** The companion ad shown as end card: the address of its image. */
    public static class CompanionAd {
        private String imgUrl;

        public String getImgUrl() {
            return imgUrl;
        }

        /**
         * Holds a URL or a local file path. Empty means there is no end card.
         */
        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }
    }
}
