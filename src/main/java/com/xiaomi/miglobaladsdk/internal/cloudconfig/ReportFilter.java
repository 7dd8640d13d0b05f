/*
 * Copies both lists when built, so later changes to the caller's lists do not affect lookups. Both
 * checks return false for null or empty input before searching.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** Exact-match lookups over the report config's log keys (contains) and DSPs (matches). */
class ReportFilter {
    private final List<String> ids = new ArrayList<>();
    private final List<String> rules = new ArrayList<>();

    ReportFilter(List<String> ids, List<String> rules) {
        if (ids != null) {
            this.ids.addAll(ids);
        }
        if (rules != null) {
            this.rules.addAll(rules);
        }
    }

    boolean contains(String id) {
        return !TextUtils.isEmpty(id) && ids.contains(id);
    }

    boolean matches(String dsp) {
        return !TextUtils.isEmpty(dsp) && rules.contains(dsp);
    }
}
