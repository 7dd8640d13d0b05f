/*
 * Holds an int error code and a text description, set through either constructor or the setters.
 * The no-argument constructor leaves the code 0 and the info null, which toString renders as
 * AdReportError{mErrorCode='0', mErrorInfo='null'}.
 */
package com.xiaomi.miglobaladsdk.report;

/**
 * 广告错误数据包装类
 */
public class AdReportError {
    private int mErrorCode;
    private String mErrorInfo;

    public AdReportError() {
    }

    public AdReportError(int code, String info) {
        mErrorCode = code;
        mErrorInfo = info;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorInfo() {
        return mErrorInfo;
    }

    public void setError(int code, String info) {
        mErrorCode = code;
        mErrorInfo = info;
    }

    public void setErrorCode(int code) {
        mErrorCode = code;
    }

    public void setErrorInfo(String info) {
        mErrorInfo = info;
    }

    @Override
    public String toString() {
        return "AdReportError{" +
                "mErrorCode='" + mErrorCode + '\'' +
                ", mErrorInfo='" + mErrorInfo + '\'' +
                '}';
    }
}
