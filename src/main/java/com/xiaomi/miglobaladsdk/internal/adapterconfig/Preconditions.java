/*
 * Null checks that log instead of throwing: checkNotNull reports a null reference through the
 * logger with a formatted message and lets execution continue.
 */
package com.xiaomi.miglobaladsdk.internal.adapterconfig;

import com.xiaomi.utils.Logger;

import java.util.IllegalFormatException;

public final class Preconditions {
    private static final String TAG = "Preconditions";

    /**
     * String.valueOf turns a null template into the text "null"; if the arguments don't fit the
     * template's format specifiers, the raw template is returned rather than failing.
     */
    private static String formatMessage(String errorMessageTemplate,
            Object... errorMessageArgs) {
        String template = String.valueOf(errorMessageTemplate);

        try {
            return String.format(template, errorMessageArgs);
        }
        catch (IllegalFormatException e) {
            Logger.d(TAG, "preconditions had a format exception: " + e.getMessage());
            return template;
        }
    }

    public static void checkNotNull(Object reference) {
        isNotNullWithMessage(reference, "Object can not be null.", "");
    }

    private static boolean isNotNullWithMessage(Object reference, String msgTemplate,
            Object... msgArgs) {
        boolean isNotNull = reference != null;

        if (!isNotNull) {
            Logger.d(TAG, formatMessage(msgTemplate, msgArgs));
        }

        return isNotNull;
    }
}
