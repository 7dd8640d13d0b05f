/*
 * Runs a fixed list of checks for one install, collects every positive code and its reason into
 * one result, and reports that result. interceptInstall runs the full list in insertion order with
 * the caller's first-seen time. shouldInterruptScan runs a shorter list, sorted by priority, with
 * a first-seen time of 0. Both paths feed the same reporting steps, and both return the first
 * positive code found.
 */
package app.scan.interrupt;

import android.text.TextUtils;

import com.miui.global.packageinstaller.beans.ScanInterruptBean;

import ads.AdManager;

import app.analytics.TrackUtils;
import app.config.RemoteSettings;
import app.helper.SystemInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public abstract class ScanInterceptorChain {

    /**
     * Shorter list for shouldInterruptScan, sorted once when the class loads.
     */
    private static List sortedInterceptors;
    /**
     * Full list for interceptInstall. It is never sorted, so order of insertion decides which code
     * comes first.
     */
    private static List interceptors;

    static {
        sortedInterceptors = new ArrayList();
        interceptors = new ArrayList();

        sortedInterceptors.add(new GoogleProtectTimeInterceptor(0));
        sortedInterceptors.add(new TrustedAppInterceptor(1));
        sortedInterceptors.add(new InstallerInterceptor(2));
        sortedInterceptors.add(new PlayStoreScanInterceptor(3));
        sortedInterceptors.add(new DeviceInterceptor(4));
        sortedInterceptors.add(new BlackListInterceptor(5));
        // Sorts ascending by priority. The priorities are small, so subtracting them cannot
        // overflow.
        Collections.sort(sortedInterceptors, new Comparator() {
            public int compareByPriority(ScanInterceptor l, ScanInterceptor r) {
                return l.getPriority() - r.getPriority();
            }

            @Override
            public int compare(Object lhsObj, Object rhsObj) {
                return compareByPriority((ScanInterceptor) lhsObj, (ScanInterceptor) rhsObj);
            }

        });

        // Priorities here only label the checks. This list runs in the order the entries are
        // added.
        interceptors.add(new BuildInterceptor(0));
        interceptors.add(new SecurityScanInterceptor(1));
        interceptors.add(new CtsInterceptor(2));
        interceptors.add(new PlayStoreScanInterceptor(3));
        interceptors.add(new GoogleProtectTimeInterceptor(4));
        interceptors.add(new TrustedAppInterceptor(5));
        interceptors.add(new VodafoneWhiteListInterceptor(6));
        interceptors.add(new InstallerInterceptor(7));
        interceptors.add(new RsaInterceptor(8));
        interceptors.add(new DeviceInterceptor(9));
        interceptors.add(new BlackListInterceptor(10));
    }

    private static InterceptResult runInterceptors(List interceptList, String installer, String packageName, boolean isSystem, long firstSeenTime) {
        // An empty installer is replaced by "unknown" and a null package by "" before any check
        // sees them.
        String installer2 = TextUtils.isEmpty(installer) ? "unknown" : installer;
        String packageName2 = packageName != null ? packageName : "";
        List<String> reasonParts = new ArrayList();
        InterceptContext ctx = new InterceptContext(firstSeenTime);
        int firstMode = ScanInterceptor.NO_INTERCEPT;
        String primaryReason = null;
        int mask = 0;
        for (ScanInterceptor interceptor : (List<ScanInterceptor>)interceptList) {
            int mode = interceptor.intercept(installer2, packageName2, isSystem, ctx);
            // Only positive codes count. Each one adds its bit from toInterruptMask and adds one
            // reason entry.
            if (mode > ScanInterceptor.NO_INTERCEPT) {
                mask |= ScanInterruptBean.toInterruptMask(mode);
                String reason = ctx.getReason();
                reasonParts.add(ScanInterruptBean.getInterruptReason(mode, reason));
                // The first positive code wins. For example, if the second and fourth checks
                // return 5 and 7, the mode is 5, its reason is the primary one, and both appear in
                // the reason list.
                if (firstMode == ScanInterceptor.NO_INTERCEPT) {
                    primaryReason = reason;
                    firstMode = mode;
                }
            }
            // Clears the reason so the next check starts without one.
            ctx.setReason(null);
        }
        return new InterceptResult(firstMode, primaryReason, mask, reasonParts);
    }

    /**
     * Reports the result and then returns its code. A return of 0 means no check intercepted.
     */
    public static int interceptInstall(String installer, String pkgName, boolean isSystem, long firstSeenTime) {
        InterceptResult result = runInterceptors(interceptors, installer, pkgName, isSystem, firstSeenTime);
        reportInterrupt(pkgName, result);
        recordResult(installer, pkgName, result);
        return result.getMode();
    }

    /**
     * Passes 0 as the first-seen time, so GoogleProtectTimeInterceptor relies only on its stored
     * start time.
     */
    public static boolean shouldInterruptScan(String installer, String pkgName, boolean isSystem) {
        InterceptResult result = runInterceptors(sortedInterceptors, installer, pkgName, isSystem, 0);
        reportInterrupt(pkgName, result);
        recordResult(installer, pkgName, result);
        return result.isInterrupted();
    }

    public static boolean isTrustedInstaller(String installer) {
        if (TextUtils.isEmpty(installer)) {
            return false;
        }
        // Only devices for which SystemInfo.isTier123 is true check the remote list. All other
        // devices return false.
        if (SystemInfo.isTier123()) {
            return isInInstallerList(installer);
        }
        return false;
    }

    public static boolean isInInstallerList(String installer) {
        for (String rsaInstaller : RemoteSettings.instance.getRsaInstallers()) {
            if (rsaInstaller.equals(installer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Calls AdManager only when a package name is present, the code is nonzero and AdManager knows
     * the combined reason key.
     */
    private static void reportInterrupt(String packageName, InterceptResult result) {
        if (!TextUtils.isEmpty(packageName)) {
            int mode = result.getMode();
            if (mode != 0) {
                String reason = result.getReason();
                if (AdManager.isKnownKey(reason)) {
                    AdManager.initAndLoad(packageName, reason, mode);
                }
            }
        }
    }

    /**
     * The raw installer is recorded, not the "unknown" substitute used during the run.
     */
    private static void recordResult(String installer, String packageName, InterceptResult result) {
        packageName = packageName != null ? packageName : "";
        TrackUtils.trackInstallInterception(installer, packageName, result.getReason());
        TrackUtils.trackInstallInterceptionSummary(installer, packageName, result.getInterruptMask(), result.getReasonText());
    }

    private static class InterceptResult {
        private final int mode;
        private final String reason;
        private final int interruptMask;
        private final List reasons;

        InterceptResult(int mode, String reason, int interruptMask, List reasons) {
            this.mode = mode;
            this.reason = reason;
            this.interruptMask = interruptMask;
            this.reasons = reasons;
        }

        int getMode() {
            return this.mode;
        }

        /**
         * Combines the winning code with its reason, using ScanInterruptBean.
         */
        String getReason() {
            return ScanInterruptBean.getInterruptReason(this.mode, this.reason);
        }

        int getInterruptMask() {
            return this.interruptMask;
        }

        String joinReasons() {
            return TextUtils.join(",", this.reasons);
        }

        /**
         * Returns "noInterrupt" when no bit is set. Otherwise it returns the comma-joined list of
         * reasons.
         */
        String getReasonText() {
            if (this.interruptMask == 0) {
                return "noInterrupt";
            }
            return joinReasons();
        }

        boolean isInterrupted() {
            return this.mode > 0;
        }
    }
}
