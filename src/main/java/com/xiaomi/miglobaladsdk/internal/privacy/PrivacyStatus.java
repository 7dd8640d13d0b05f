package com.xiaomi.miglobaladsdk.internal.privacy;

/** 1 when the user agreed to ads data use (GDPR consent), 0 when not. */
public class PrivacyStatus {
    private static volatile int status;

    private PrivacyStatus() {
    }

    public static int getStatus() {
        return status;
    }

    static void setStatus(int value) {
        status = value;
    }
}
