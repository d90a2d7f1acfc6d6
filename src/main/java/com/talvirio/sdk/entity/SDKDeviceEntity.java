package com.talvirio.sdk.entity;

/**
 * The device's screen size in pixels.
 */
public class SDKDeviceEntity {
    /**
     * Both values are pixels, unlike AdSize, which is in dp.
     */
    private int w;
    private int h;

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }
}
