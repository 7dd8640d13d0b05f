/*
 * Converts a CPM price into the value of one impression by dividing it by 1000.
 */
package com.xiaomi.miglobaladsdk.advalue;

import java.math.BigDecimal;

import com.xiaomi.utils.Logger;

public class ValueUtils {
    private static final String TAG = "ValueUtils";

    private ValueUtils() {
    }

    /**
     * The result keeps 6 decimals, rounded half up. For example, 2.5 gives 0.0025 and 0.0000004
     * gives 0. A negative CPM or NaN returns -1, and positive infinity makes BigDecimal.valueOf
     * throw, which is logged and returns 0.
     */
    public static double getImpressValue(double cpm){
        if (cpm >= 0) {
            try {
                return BigDecimal.valueOf(cpm).divide(BigDecimal.valueOf(1000), 6, BigDecimal.ROUND_HALF_UP).doubleValue();
            } catch (Exception e) {
                Logger.e(TAG, "Instance getValue Error", e);
            }
            return 0;
        }else {
            return -1;
        }
    }
}
