package com.xiaomi.miglobaladsdk.internal.error;

/** The last load error of a manager: its code (0 for none) and message. */
public class LoadErrorInfo {
    private volatile int errorCode;
    private volatile String errorMsg;

    public synchronized void setError(int code, String msg) {
        errorCode = code;
        errorMsg = msg;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }
}
