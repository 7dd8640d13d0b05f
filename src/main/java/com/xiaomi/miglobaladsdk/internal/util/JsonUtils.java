/*
 * Copies a JSON array into a new list, which is empty for a null array.
 */
package com.xiaomi.miglobaladsdk.internal.util;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

public class JsonUtils {
    private JsonUtils() {
    }

    public static List<String> toStringList(JSONArray array) {
        List<String> list = new ArrayList<>();
        if (array != null) {
            for (int i = 0; i < array.length(); i++) {
                // optString gives numbers and booleans as their text.
                list.add(array.optString(i));
            }
        }
        return list;
    }
}
