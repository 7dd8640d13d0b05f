/*
 * Forwards bindAccountService calls to one implementation chosen once when the class loads:
 * BindAccountServiceCompat_V18 when MiCloudSDKDependencyUtil.SDKEnvironment is 18 or higher,
 * otherwise BindAccountServiceCompat_Base. The static method returns that implementation's result
 * unchanged.
 */
package brivator.compat.independent.request;

import android.content.Context;
import android.content.ServiceConnection;

import com.xiaomi.micloudsdk.utils.MiCloudSDKDependencyUtil;

public class BindAccountServiceCompat {
    private static final IBindAccountServiceCompat sBindAccountServiceImpl;

    static {
        if (MiCloudSDKDependencyUtil.SDKEnvironment >= 18) {
            sBindAccountServiceImpl = new BindAccountServiceCompat_V18();
        } else {
            sBindAccountServiceImpl = new BindAccountServiceCompat_Base();
        }
    }

    private BindAccountServiceCompat() {

    }

    public static boolean bindAccountService(Context context, ServiceConnection serviceConnection) {
        return sBindAccountServiceImpl.bindAccountService(context, serviceConnection);
    }
}
