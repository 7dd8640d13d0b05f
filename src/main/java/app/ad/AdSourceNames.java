/*
 * Maps the numeric ad types from AdConverter.getAdType to source name strings; type 0 has no
 * entry.
 */
package app.ad;

import java.util.HashMap;

public abstract class AdSourceNames {
    public static HashMap sourceNames = new HashMap();

    static {
        sourceNames.put(1, "GLOBAL_AD_TYPE_FB");
        sourceNames.put(4, "GLOBAL_AD_TYPE_COLUMBUS");
        sourceNames.put(5, "GLOBAL_AD_TYPE_MYTARGET");
        sourceNames.put(6, "GLOBAL_AD_TYPE_YANDEX");
    }
}
