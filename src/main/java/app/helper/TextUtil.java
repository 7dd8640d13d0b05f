/*
 * Small text helpers built on TextUtils, plus a list factory that leaves spare capacity.
 */
package app.helper;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class TextUtil {

    public static String joinNonEmpty(CharSequence separator, CharSequence... values) {
        List result = newArrayList();
        for (CharSequence value : values) {
            // Null and empty values are dropped, so joining only empty values gives an empty
            // string.
            if (!isEmptyText(value)) {
                result.add(value);
            }
        }
        return TextUtils.join(separator, result);
    }

    public static boolean equalsText(CharSequence a, CharSequence b) {
        return TextUtils.equals(a, b);
    }

    public static boolean isEmptyText(CharSequence charSequence) {
        return TextUtils.isEmpty(charSequence);
    }

    public static ArrayList newArrayList(Object... elements){
        // Integer math adds about 10% plus 5 slots: 10 elements give 10*110/100+5 = 16, and no
        // elements give 5.
        int capacity = elements.length * 110 / 100 + 5;
        ArrayList list = new ArrayList(capacity);
        Collections.addAll(list, elements);
        return list;
    }
}
