/*
 * Checked exception that either carries a failed server result's description, error type, code,
 * retry flag and retry time in public fields, or wraps a cause with a description, and renders
 * both forms in toString.
 */
package com.xiaomi.opensdk.pdc.asset;

import com.xiaomi.opensdk.pdc.Constants;

public class AssetException extends Exception {
    private static final long serialVersionUID = 1L;


    public String description;
    public Constants.ErrorType errorType;
    public int errorCode;
    public boolean retriable;
    public long retrytime;


    /**
     * The retreat argument is stored as retriable; no cause or super message is set.
     */
    public AssetException(String description, Constants.ErrorType errorType, int errorCode, boolean retreat,
                          long retrytime) {
        this.description = description;
        this.errorType = errorType;
        this.errorCode = errorCode;
        this.retriable = retreat;
        this.retrytime = retrytime;
    }

    /**
     * Leaves errorType null and the numeric and boolean fields at their defaults, so
     * AssetFileMaster turns it into an unretriable error.
     */
    public AssetException(String description, Throwable cause) {
        super(cause);
        this.description = description;
    }


    @Override
    public String toString() {
        // With cause IOException("x") and description "d" this builds
        // "AssetException[IOException:x],  d"; without a cause it is "AssetException,  d".
        String msg = AssetException.class.getSimpleName();
        Throwable cause = getCause();
        if (cause != null) {
            msg += "[" + cause.getClass().getSimpleName();
            if (cause.getMessage() != null) {
                msg += ":" + cause.getMessage();
            }
            msg += "]";
        }
        if (description != null) {
            msg += ",  " + description;
        }
        return msg;
    }
}
