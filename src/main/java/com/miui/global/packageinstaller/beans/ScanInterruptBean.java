/*
 * Defines integer codes for why a scan was interrupted, maps them to short reason strings, and
 * turns a code into a single bit so that several reasons can share one int mask.
 * getInterruptReason uses a caller-supplied installer hint in preference to the table.
 * toInterruptMask shifts by the code minus one, so code 1 lands on bit 0.
 */
package com.miui.global.packageinstaller.beans;

import android.text.TextUtils;
import android.util.SparseArray;

public class ScanInterruptBean {
    public static final String NO_INTERRUPT_DESC = "noInterrupt";
    public static final String INTERRUPT_OS_BUILD_DESC = "byOsBuild";
    public static final String INTERRUPT_SC_SCAN_TOGGLE_DESC = "byScScanToggle";
    public static final String INTERRUPT_CTS_DESC = "byCTS";
    public static final String INTERRUPT_GP_SCAN_TOGGLE_DESC = "byGpToggle";
    public static final String INTERRUPT_TRUST_APP_DESC = "byTrustApp";
    public static final String PLAY_AUTO_INSTALL_DESC = "byVodafone";
    public static final String INTERRUPT_RSA_DESC = "byRsa";
    public static final String INTERRUPT_PROTECT_TIME_DESC = "byProtectTime";
    public static final String INTERRUPT_PRE_INSTALLED_APP_DESC = "byPreInstalledApp";
    public static final String INTERRUPT_PKG_INFO_ERROR_DESC = "byPkgInfoError";
    public static final String INTERRUPT_INSTALLER_DESC_PM_ERROR = "byPMError";
    public static final String INTERRUPT_INSTALLER_DESC_GP_UPDATE = "byInstallerGPUpdate";
    public static final String INTERRUPT_INSTALLER_DESC_SYSTEM = "byInstallerSystem";
    public static final String INTERRUPT_INSTALLER_DESC_CLOUD_TOGGLE = "byCloudSetting";
    public static final String INTERRUPT_INSTALLER_DESC_EMPTY = "byInstallerEmpty";
    public static final int NO_INTERRUPT = 0;
    public static final int INTERRUPT_OS_BUILD = 1;
    public static final int INTERRUPT_SC_SCAN_TOGGLE = 2;
    public static final int INTERRUPT_CTS = 3;
    public static final int INTERRUPT_GP_SCAN_TOGGLE = 4;
    public static final int INTERRUPT_TRUST_APP = 5;
    public static final int PLAY_AUTO_INSTALL  = 6;
    public static final int INTERRUPT_INSTALLER = 7;
    public static final int INTERRUPT_RSA  = 8;
    public static final int INTERRUPT_PROTECT_TIME = 9;
    public static final int INTERRUPT_PRE_INSTALLED_APP  = 10;
    public static final int INTERRUPT_PKG_INFO_ERROR  = 11;
    /**
     * The table has text for every code except NO_INTERRUPT and INTERRUPT_INSTALLER. A lookup for
     * either of those falls back to NO_INTERRUPT_DESC unless a hint is supplied.
     */
    private static SparseArray<String> interruptReasons = new SparseArray<String>() {
        {
            put(INTERRUPT_OS_BUILD, INTERRUPT_OS_BUILD_DESC);
            put(INTERRUPT_SC_SCAN_TOGGLE, INTERRUPT_SC_SCAN_TOGGLE_DESC);
            put(INTERRUPT_CTS, INTERRUPT_CTS_DESC);
            put(INTERRUPT_GP_SCAN_TOGGLE, INTERRUPT_GP_SCAN_TOGGLE_DESC);
            put(INTERRUPT_TRUST_APP, INTERRUPT_TRUST_APP_DESC);
            put(PLAY_AUTO_INSTALL,  PLAY_AUTO_INSTALL_DESC);
            put(INTERRUPT_RSA,  INTERRUPT_RSA_DESC);
            put(INTERRUPT_PROTECT_TIME,  INTERRUPT_PROTECT_TIME_DESC);
            put(INTERRUPT_PRE_INSTALLED_APP,  INTERRUPT_PRE_INSTALLED_APP_DESC);
            put(INTERRUPT_PKG_INFO_ERROR,  INTERRUPT_PKG_INFO_ERROR_DESC);
        }
    };
    /**
     * A non-empty hint wins whatever the code is. For example, getInterruptReason(7, "") returns
     * "noInterrupt", while getInterruptReason(7, "byPMError") returns "byPMError".
     */
    public static String getInterruptReason(int interrupt, String interruptInstallerHint) {
        if (!TextUtils.isEmpty(interruptInstallerHint)) {
            return interruptInstallerHint;
        }
        String reason = interruptReasons.get(interrupt);
        return reason != null ? reason : NO_INTERRUPT_DESC;
    }

    public static int toInterruptMask(int interrupt) {
        // Codes outside 1..31 give 0, which keeps the shift inside an int. For example,
        // INTERRUPT_CTS (3) gives 1 << 2 = 4, INTERRUPT_PKG_INFO_ERROR (11) gives 1 << 10 = 1024,
        // and NO_INTERRUPT (0) adds no bit.
        if (interrupt <= 0 || interrupt >= Integer.SIZE) {
            return 0;
        }
        return 1 << (interrupt - NO_INTERRUPT - 1);
    }
}
