/*
 * Wraps hidden package-manager operations behind reflection: uninstalling a package for a user,
 * granting a runtime permission, and reading another app's manifest meta-data. The public
 * deletePackageAsUser fetches the IPackageManager service itself and passes it to the private
 * overload, which picks the method signature by SDK level. Each reflective failure is logged and
 * swallowed, so callers get no sign that an operation did not happen.
 */
package com.miui.global.packageinstaller.compat;

import android.content.Context;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.UserHandle;
import android.util.Log;

import com.miui.global.packageinstaller.utils.ReflectUtil;

public class PackageManagerCompat {
    private static final String TAG = "GlobalPackageManagerCompat";

    /**
     * Gets the "package" service binder from ServiceManager, wraps it with
     * IPackageManager.Stub.asInterface, and delegates with uninstallFlags fixed at 0. The stub is
     * passed on as the delete observer.
     */
    public static void deletePackageAsUser(PackageManager pm, String packageName, int flags,
            IPackageDeleteObserver.Stub stub, int userHandle) {
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            IBinder binder = (IBinder) ReflectUtil.invokeStaticMethod(serviceManager, "getService",
                    new Class[]{String.class}, "package");
            Class<?> stub_class = Class.forName("android.content.pm.IPackageManager$Stub");

            Object obj_packagemanager = ReflectUtil.invokeStaticMethod(stub_class, "asInterface",
                    new Class[]{IBinder.class}, binder);
            deletePackageAsUser(obj_packagemanager, packageName, flags,stub,userHandle,0);
        } catch (Exception e) {
            Log.e(TAG, "ReflectUtil", e);
        }
    }

    private static void deletePackageAsUser(Object packageManager, String packageName, int deleteFlags, IPackageDeleteObserver observer, int userId, int uninstallFlags) {
        Class[] paramTypes;
        // Up to API 25 the four-argument signature is used, which has no deleteFlags parameter, so
        // deleteFlags is dropped there. Later levels use the five-argument form, with deleteFlags
        // right after the package name.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.N_MR1) {
            paramTypes = new Class[] { String.class, IPackageDeleteObserver.class, int.class, int.class };
            try {
                ReflectUtil.invokeMethod(packageManager, "deletePackageAsUser", paramTypes, packageName, observer, Integer.valueOf(userId), Integer.valueOf(uninstallFlags));
                return;
            } catch (Exception e) {
                Log.e(TAG, "call deletePackageByUseer error :" + e.toString(), e);
                return;
            }
        }
        paramTypes = new Class[] { String.class, int.class, IPackageDeleteObserver.class, int.class, int.class };
        try {
            ReflectUtil.invokeMethod(packageManager, "deletePackageAsUser", paramTypes, packageName, Integer.valueOf(deleteFlags), observer, Integer.valueOf(userId), Integer.valueOf(uninstallFlags));
        } catch (Exception e2) {
            Log.e(TAG, "call deletePackageByUseer error :" + e2.toString(), e2);
        }
    }

    public static Bundle getMetaDataFromOtherPackage(String packagename, Context context) {
        Bundle metaData = null;
        try {
            // Returns null when the package is not installed or declares no meta-data. Only
            // NameNotFoundException is caught, so any other exception reaches the caller.
            metaData = context.getPackageManager().getApplicationInfo(packagename,
                    PackageManager.GET_META_DATA).metaData;
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "getMetaDataFromOtherPackage: ", e);
        }
        return metaData;
    }

    public static void grantRuntimePermission(PackageManager pm, String packageName,
            String permissionName, UserHandle userHandle) {
        try {
            ReflectUtil.invokeMethod(pm, "grantRuntimePermission",
                    new Class[]{String.class, String.class, UserHandle.class}, packageName,
                    permissionName, userHandle);
        } catch (Exception e) {
            Log.e(TAG, "ReflectUtil", e);
        }
    }
}
