/*
 * Declares an empty public class with no fields or methods.
 */
package com.xiaomi.miglobaladsdk.internal.adapterconfig;

public class AdapterConfigUtil {
}
