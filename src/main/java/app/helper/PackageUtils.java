/*
 * Wraps PackageManager lookups used for scanning: permissions, version codes, signatures,
 * installed and system status, and activity resolution for intents. Most lookups go through the
 * ScanApp instance's PackageManager, and those that catch errors return an empty or sentinel value
 * instead of throwing. Signature checks chain together: getPackageSignature fetches PackageInfo
 * with getSignatureFlags, buildSignatureString hashes each certificate into a comma-separated
 * string, and hasTrustedSignature compares the parts with the hashes from AvDisclaimerConfig.
 * buildViewIntent calls hasActivityFor, which uses queryExportedActivities, to pick a browser.
 */
package app.helper;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.content.pm.SigningInfo;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.util.CollectionUtils;
import com.miui.global.packageinstaller.ScanApp;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import app.base.AvDisclaimerConfig;

public abstract class PackageUtils {


    /**
     * The flag passed to getPackageInfo depends on whether the SDK level is at least 28. This
     * matches the branch in buildSignatureString that reads signingInfo from that level and the
     * signatures array below it.
     */
    public static int getSignatureFlags() {
        int flag;
        if(Build.VERSION.SDK_INT >= 28) {
            flag = 134217728;
        } else {
            flag = 64;
        }
        Log.i("PkgUtils", "getSignature: using flags," +flag);
        return flag;
    }

    public static List getPermissionsByGroup(String permissionGroup) {
        List result = null;
        try {
            // Any exception is logged, and a null result is replaced by a new empty list, so
            // callers never get null.
            PackageManager pm = ScanApp.getInstance().getPackageManager();
            result = pm.queryPermissionsByGroup(permissionGroup, 0);
        } catch (Exception e) {
            Log.e("PkgUtils",e.getMessage(), e);
        }
        if (result == null) {
            result = new ArrayList();
        }
        return result;
    }

    public static List<String> getRequestedPermissions(String pkg) {
        try {

            PackageInfo packageInfo = ScanApp.getInstance().getPackageManager().
                    getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);

            String[] per = packageInfo.requestedPermissions;
            if (per != null && per.length > 0) {
                // Arrays.asList returns a fixed-size list backed by the array, so callers cannot
                // add to it. A missing package, or no requested permissions, gives a new empty
                // ArrayList instead.
                return Arrays.asList(per);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return new ArrayList<>();
    }

    public static String getPackageSignature(String pkg) {
        try {
            PackageInfo packageInfo = ScanApp.getInstance().getPackageManager().
                    getPackageInfo(pkg, PackageUtils.getSignatureFlags());
            // Returns "" for a package that is not installed as well as for one whose signatures
            // cannot be read.
            return buildSignatureString(packageInfo);
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    public static int getVersionCode(Context context, String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().
                    getPackageInfo(pkg, PackageManager.GET_CONFIGURATIONS);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // -1 marks a package that is not installed; the not-found exception is printed, not
        // thrown.
        if (packageInfo == null) {
            return -1;
        }
        return packageInfo.versionCode;

    }

    public static boolean isGooglePackage(String packageName) {
        if (packageName == null) return false;
        // A name prefix alone is enough here, and other packages fall back to the signature hash
        // check.
        if (packageName.startsWith("com.google")) {
            return true;
        }
        return hasTrustedSignature(packageName);
    }


    public static boolean hasTrustedSignature(String packageName) {
        String signatureStr = getPackageSignature(packageName);
        if (TextUtils.isEmpty(signatureStr)) {
            return false;
        }
        Set<String> sigHashes = AvDisclaimerConfig.INSTANCE.getKnownHashes();
        // The signature string holds one hash per certificate, separated by commas, for example
        // "h1,h2". One match in the known set is enough, and empty or unreadable signatures have
        // already returned false above.
        String[] strings = signatureStr.split(",");
        for (String string : strings) {
            String sig1Hash = string.trim();
            if (sigHashes.contains(sig1Hash)) {
                return true;
            }
        }
        return false;
    }

    /**
     * True when the installed package carries the system flag; false when it is not installed.
     */
    public static boolean isSystemApp(String packageName) {
        try {
            ApplicationInfo info = ScanApp.getInstance().getPackageManager().getApplicationInfo(packageName, 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isPackageInstalled(Context context, String packageName) {
        try {
            // Any package lookup that resolves counts as installed, and a not-found exception is
            // swallowed to give false.
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, 0);
            if (info != null) {
                return true;
            }
        } catch (PackageManager.NameNotFoundException e) {
        }
        return false;
    }

    public static boolean hasActivityFor(Intent intent) {
        return !CollectionUtils.isEmpty(queryExportedActivities(intent));
    }

    public static List queryExportedActivities(Intent intent) {
        List activities = ScanApp.getInstance().getPackageManager().
                queryIntentActivities(intent, 0);

        // When CollectionUtils reports the query result empty, that result is returned unchanged
        // rather than a new list.
        if (CollectionUtils.isEmpty(activities)) {
            return activities;
        }
        List<ResolveInfo> exportedActivities = new ArrayList<ResolveInfo>();
        for (Object activity : activities) {
            ResolveInfo info = (ResolveInfo) activity;
            ActivityInfo activityInfo = info.activityInfo;

            if (activityInfo != null) {
                // An activity is kept only if it is enabled and either exported or in this app's
                // own package, since the app may start its own unexported activities.
                if (activityInfo.enabled && (activityInfo.exported ||
                        TextUtils.equals(activityInfo.packageName, ScanApp.getInstance().getPackageName()))) {
                    exportedActivities.add(info);
                }
            }
        }
        return exportedActivities;
    }


    /**
     * buildViewIntent tries these browsers in this order, and the first one with a matching
     * activity wins.
     */
    private static final List BROWSER_PACKAGES = new ArrayList();
    static {
        BROWSER_PACKAGES.add("com.android.browser");
        BROWSER_PACKAGES.add("com.mi.globalbrowser");
        BROWSER_PACKAGES.add("com.android.chrome");
    }
    public static Intent buildViewIntent(final Uri uri) {
        final Intent intent = new Intent (Intent.ACTION_VIEW, uri);

        for (String browserPkg : (List<String>) BROWSER_PACKAGES) {
            // The same intent is retargeted on each pass, so the package set last must be cleared
            // before falling back.
            intent.setPackage(browserPkg);

            if (PackageUtils.hasActivityFor(intent)) {
                return intent;
            }
        }

        // No listed browser handles the URI, so the package is cleared and the system resolves the
        // intent among all apps.
        intent.setPackage(null);
        return intent;
    }


    /**
     * Same pattern as getPermissionsByGroup: any exception is logged and null becomes an empty
     * list.
     */
    public static List getAllPermissionGroups2() {
        List result = null;
        try {
            PackageManager pm = ScanApp.getInstance().getPackageManager();
            result = pm.getAllPermissionGroups(0);
        } catch (Exception e) {
            Log.e("PkgUtils", e.getMessage(), e);
        }
        if (result == null) {
            result = new ArrayList();
        }
        return result;
    }

    /**
     * @return comma-separated hashes of the package's signatures
     */
    public static String buildSignatureString(PackageInfo packageInfo) {
        if (packageInfo == null) return "";
        try {
            Signature[] signatures = null;
            // From SDK 28 the signers come from signingInfo. With several signers the current APK
            // signers are used, otherwise the full signing certificate history, so a rotated key
            // contributes its past certificates too.
            if(Build.VERSION.SDK_INT >= 28) {
                SigningInfo signInfo = packageInfo.signingInfo;
                if(signInfo == null){
                    Log.i("PkgUtils", "loadPkgSignature: signingInfo is null");
                    return "";
                }else if(signInfo.hasMultipleSigners()) {
                    signatures = signInfo.getApkContentsSigners();
                }else {
                    signatures = signInfo.getSigningCertificateHistory();
                }
            }else {
                Log.i("PkgUtils", "loadPkgSignature: using signatures");
                signatures = packageInfo.signatures;
            }

            if (signatures == null || signatures.length == 0) {
                return "";
            }
            StringBuilder result = new StringBuilder();
            // Each certificate's character form is MD5-hashed and joined with commas, with no
            // spaces; two certificates give "hash1,hash2". hasTrustedSignature trims each part
            // anyway.
            for (int i = 0; i < signatures.length; i++) {
                if (i > 0) {
                    result.append(",");
                }
                String cert = signatures[i].toCharsString();
                result.append(Md5Hex.md5(cert));
            }
            return result.toString();
        } catch (Exception e) {
            Log.e("PkgUtils","Error loading package signature",e);
        }
        return "";
    }

}
