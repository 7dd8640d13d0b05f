package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/** The events the log-events (ct 4) config lets through; exact match. */
class LogEventFilter {
    private final List<String> events = new ArrayList<>();

    LogEventFilter(List<String> events) {
        if (events != null) {
            this.events.addAll(events);
        }
    }

    boolean contains(String event) {
        return !TextUtils.isEmpty(event) && events.contains(event);
    }
}
