package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import com.xiaomi.miglobaladsdk.Const;

import java.util.List;

/**
 * The ad servers' domains, the same list the mediation SDK keeps.
 */
public class Servers {
    public static List<String> getDomainList() {
        return Const.getDomainList();
    }
}
