// Stand-in for the myTarget SDK (not served): called members only; no network (see adstubs.AdStubs).
package com.my.target.common;

public class MyTargetPrivacy {
    private static Boolean sUserConsent;

    public static void setUserConsent(boolean consent) {
        sUserConsent = consent;
    }
}
