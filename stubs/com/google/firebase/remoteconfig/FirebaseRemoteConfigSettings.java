/*
 * Replacement for Firebase Remote Config's settings (see FirebaseRemoteConfig): the minimum
 * interval between two fetches that read the config again, and the fetch timeout, which is only
 * kept (a fetch here reads a local file).
 */
package com.google.firebase.remoteconfig;

public class FirebaseRemoteConfigSettings {
    final long fetchTimeoutInSeconds;
    final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(Builder builder) {
        fetchTimeoutInSeconds = builder.fetchTimeoutInSeconds;
        minimumFetchIntervalInSeconds = builder.minimumFetchIntervalInSeconds;
    }

    public static class Builder {
        private long fetchTimeoutInSeconds = 60;
        private long minimumFetchIntervalInSeconds = 12 * 60 * 60;

        /**
         * A negative timeout is kept here; Firebase rejects it with IllegalArgumentException.
         */
        public Builder setFetchTimeoutInSeconds(long fetchTimeoutInSeconds) {
            this.fetchTimeoutInSeconds = fetchTimeoutInSeconds;
            return this;
        }

        public Builder setMinimumFetchIntervalInSeconds(long minimumFetchIntervalInSeconds) {
            this.minimumFetchIntervalInSeconds = minimumFetchIntervalInSeconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(this);
        }
    }
}
