package com.talvirio.sdk.ads.entity;

/**
 * A native ad loaded through an adapter, with the template it is laid out in.
 */
public class NativeAd extends NoxAd {
    private int templateType;

    public void setTemplateType(int templateType) {
        this.templateType = templateType;
    }
}
