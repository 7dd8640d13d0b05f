/*
 * String constants naming network kinds. The annotation has source retention and is discarded
 * after compilation.
 */
package com.xiaomi.utils.network.annotation;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface NetType {
    String NONE = "NONE";
    String WIFI = "WIFI";
    String MN2G = "MN2G";
    String MN3G = "MN3G";
    String MN4G = "MN4G";
    String MN5G = "MN5G";
}
