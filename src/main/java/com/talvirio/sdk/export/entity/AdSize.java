package com.talvirio.sdk.export.entity;

/**
 * The size an ad is asked for, in dp; fixedSize tells whether the size is fixed (1) or may adapt
 * (0).
 */
public class AdSize {
    /**
     * Width and height are dp; DisplayUtils.dpToPx gives pixels.
     */
    private int width;
    private int height;
    /**
     * There is no getter. It stays 0 (may adapt) unless set.
     */
    private int fixedSize;

    public int getWidth() {
        return width;
    }

    public void setWidth(int width) {
        this.width = width;
    }

    public int getHeight() {
        return height;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setFixedSize(int fixedSize) {
        this.fixedSize = fixedSize;
    }
}
