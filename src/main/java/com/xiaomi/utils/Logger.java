package com.xiaomi.utils;

import android.util.Log;

public class Logger {

    private Logger() {

    }

    private static final int ERROR = 0;
    private static final int WARN = 1;
    private static final int INFO = 2;
    private static final int DEBUG = 3;
    private static final int VERBOSE = 4;

    private static int sLogLevel = WARN;

    public static String addAdPrefix(String tag) {
        return "MIADSDK-" + tag;
    }

    public static void d(String tag, String content) {
        if (sLogLevel >= DEBUG) {
            Log.i(addAdPrefix(tag), content);
        }
    }

    public static void e(String tag, String content) {
        if (sLogLevel >= ERROR) {
            Log.e(addAdPrefix(tag), content);
        }
    }

    public static void i(String tag, String content) {
        if (sLogLevel >= INFO) {
            Log.i(addAdPrefix(tag), content);
        }
    }

    public static void w(String tag, String content) {
        if (sLogLevel >= WARN) {
            Log.w(addAdPrefix(tag), content);
        }
    }


    public static void setDebugOn() {
        sLogLevel = 1000;
    }

    public static void setDebugOff() {
        sLogLevel = WARN;
    }

}
