package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

/**
 * One name/value pair of a query, a form or the headers.
 */
public class KeyValuePair {
    private final String mName;
    private final String mValue;

    public KeyValuePair(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
