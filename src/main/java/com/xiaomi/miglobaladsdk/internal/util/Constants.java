package com.xiaomi.miglobaladsdk.internal.util;

public class Constants {
    /** The carousel's slide interval unit: the config gives whole seconds. */
    public static final int INTERVAL_UNIT = 1000;

    private Constants() {
    }
}
