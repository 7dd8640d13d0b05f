/*
 * Lists adapter configuration classes that are set up with parameters; getClassNamesSet returns
 * the class names of all constants as a new set.
 */
package com.xiaomi.miglobaladsdk.loader;

import java.util.HashSet;
import java.util.Set;

public enum  DefaultAdapterClassesWithParam {

    ADCOLONY_ADAPTER_CONFIGURATION("com.xiaomi.mobileads.adcolony.AdColonyAdapterConfiguration");

    private final String mClassName;

    DefaultAdapterClassesWithParam(final String className) { mClassName = className; }

    public String getmClassName() {
        return mClassName;
    }

    /**
     * Adding a constant to the enum adds its class name here with no other change.
     */
    public static Set<String> getClassNamesSet() {
        final Set<String> classNamesSet = new HashSet<String>();
        for (final DefaultAdapterClassesWithParam e : values()) {
            classNamesSet.add(e.mClassName);
        }

        return classNamesSet;
    }
}
