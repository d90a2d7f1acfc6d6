/*
 * Holds three run flags copied from a Builder when build() is called, so later Builder changes
 * never reach an options object already built. A fresh Builder gives debug, testMode and muted all
 * false.
 */
package com.talvirio.sdk.ads.configration;

/**
 * The SDK's run options, made with the Builder. Strict mode stays off and third-party banners
 * refresh themselves unless an option says otherwise.
 */
public class TelnonoOptions {

    private final boolean debug;
    private final boolean testMode;
    private final boolean muted;
    /**
     * Set at declaration and not taken from the Builder, so every instance reports strict mode
     * false and third-party banner refresh true.
     */
    private final boolean strictMode = false;
    private final boolean thirdBannerAutoRefresh = true;

    private TelnonoOptions(Builder builder) {
        this.debug = builder.debug;
        this.testMode = builder.testMode;
        this.muted = builder.muted;
    }

    public boolean isDebug() {
        return debug;
    }

    public boolean isTestMode() {
        return testMode;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isStrictMode() {
        return strictMode;
    }

    public boolean isThirdBannerAutoRefresh() {
        return thirdBannerAutoRefresh;
    }

    /**
     * The fields start false by Java default, and each setter returns this so calls chain, e.g.
     * new Builder().setDebug(true).build() gives debug true, testMode false, muted false.
     */
    public static class Builder {

        private boolean debug;
        private boolean testMode;
        private boolean muted;

        public Builder setDebug(boolean debug) {
            this.debug = debug;
            return this;
        }

        public Builder setTestMode(boolean testMode) {
            this.testMode = testMode;
            return this;
        }

        public Builder setMuted(boolean muted) {
            this.muted = muted;
            return this;
        }

        /**
         * Each call makes a new instance from the current fields, so one Builder can build several
         * options objects.
         */
        public TelnonoOptions build() {
            return new TelnonoOptions(this);
        }
    }
}
