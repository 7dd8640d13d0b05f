/*
 * Gets and sets a boolean availability value for a Context by forwarding to one implementation
 * picked once in the static initializer: NetworkAvailabilityManagerCompat_V18 when
 * MiCloudSDKDependencyUtil.SDKEnvironment is at least 18, otherwise
 * NetworkAvailabilityManagerCompat_Base. Both static methods share that single instance, and the
 * private constructor keeps the class from being instantiated.
 */
package brivator.compat.independent.request;

import android.content.Context;

import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class NetworkAvailabilityManagerCompat {
    private static final INetworkAvailabilityManagerCompat sNetworkAvailabilityManagerCompatImpl;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            sNetworkAvailabilityManagerCompatImpl = new NetworkAvailabilityManagerCompat_V18();
        } else {
            sNetworkAvailabilityManagerCompatImpl = new NetworkAvailabilityManagerCompat_Base();
        }
    }

    private NetworkAvailabilityManagerCompat() {

    }

    public static boolean getAvailability(Context context) {
        return sNetworkAvailabilityManagerCompatImpl.getAvailability(context);
    }

    public static void setAvailability(Context context, boolean availability) {
        sNetworkAvailabilityManagerCompatImpl.setAvailability(context, availability);
    }
}
