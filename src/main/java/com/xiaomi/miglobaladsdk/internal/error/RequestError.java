package com.xiaomi.miglobaladsdk.internal.error;

/** Why an HTTP request failed: the HTTP code (or -1) and the cause. */
public class RequestError {
    public final int code;
    public final String message;

    public RequestError(int code, String message) {
        this.code = code;
        this.message = message;
    }
}
