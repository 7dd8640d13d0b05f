/*
 * The stored interval has no effect on fetching.
 */
package com.google.firebase.remoteconfig;

/** Stand-in for Firebase Remote Config settings (see FirebaseRemoteConfig). */
public class FirebaseRemoteConfigSettings {
    private final long minimumFetchIntervalInSeconds;

    private FirebaseRemoteConfigSettings(long interval) {
        this.minimumFetchIntervalInSeconds = interval;
    }

    public static class Builder {
        private long interval;

        public Builder setMinimumFetchIntervalInSeconds(long seconds) {
            this.interval = seconds;
            return this;
        }

        public FirebaseRemoteConfigSettings build() {
            return new FirebaseRemoteConfigSettings(interval);
        }
    }
}
