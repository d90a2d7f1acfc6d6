package com.talvirio.sdk.agreement;

/**
 * The space a VAST ad is parsed for, in pixels; it picks the media file that fits best.
 */
public class AgreementAdSize {
    private final int width;
    private final int height;

    /**
     * Values are kept as given. A media file's distance is the sum of its width and height
     * differences.
     */
    public AgreementAdSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
