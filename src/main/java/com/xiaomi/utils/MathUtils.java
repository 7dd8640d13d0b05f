/*
 * Small static helpers for clamping a value into a range and drawing a random double.
 */
package com.xiaomi.utils;

import java.util.Random;

public final class MathUtils {

    private MathUtils() {
    }

    public static int range(int val, int min, int max) {
        // range(15, 0, 10) gives 10 and range(-3, 0, 10) gives 0; if min exceeds max, max is
        // returned.
        return Math.min(Math.max(val, min), max);
    }

    public static long range(long val, long min, long max) {
        return Math.min(Math.max(val, min), max);
    }

    public static double randomDouble(double min, double max) {
        // Uniform over [min, max); a new Random is built on each call.
        return min + new Random().nextDouble() * (max - min);
    }
}
