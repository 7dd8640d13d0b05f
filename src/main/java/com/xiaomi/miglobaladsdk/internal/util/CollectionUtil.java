/*
 * Treats a null collection the same as an empty one.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import java.util.Collection;

public class CollectionUtil {
    private CollectionUtil() {
    }

    public static boolean isEmpty(Collection<?> c) {
        return c == null || c.isEmpty();
    }
}
