/*
 * Collects adapter configuration class names through a Builder and turns them into a configuration
 * object that hands out a read-only view of them. Names are added one at a time with
 * withDspConfigurationParams, where duplicates collapse in the HashSet. build then wraps the
 * builder's own set and logs when that set is empty, without rejecting it.
 */
package com.xiaomi.miglobaladsdk.loader;

import androidx.annotation.NonNull;

import com.xiaomi.miglobaladsdk.internal.adapterconfig.Preconditions;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.xiaomi.utils.Logger;

public class SdkConfiguration {
    private static final String TAG = "SdkConfiguration";
    @NonNull
    private final Set<String> mAdapterConfigurationClasses;

    private SdkConfiguration(@NonNull Set<String> adapterConfigurationClasses) {
        Preconditions.checkNotNull(adapterConfigurationClasses);
        mAdapterConfigurationClasses = adapterConfigurationClasses;
    }

    @NonNull
    public Set<String> getAdapterConfigurationClasses() {
        // The wrapper blocks writes by callers, but it reads the builder's set, so names added
        // later through the same Builder still show up here.
        return Collections.unmodifiableSet(mAdapterConfigurationClasses);
    }

    public static class Builder {
        private Set<String> adapterConfigurations = new HashSet<>();


        @NonNull
        public SdkConfiguration build() {
            if (adapterConfigurations.isEmpty()) {
                Logger.d(TAG, "No AdapterConfiguration Add Through MiAdManager.applicationInit()!");
            }
            return new SdkConfiguration(adapterConfigurations);
        }

        @NonNull
        public Builder withDspConfigurationParams(@NonNull String adapterConfigurationClass) {
            Preconditions.checkNotNull(adapterConfigurationClass);

            adapterConfigurations.add(adapterConfigurationClass);
            return this;
        }

    }
}
