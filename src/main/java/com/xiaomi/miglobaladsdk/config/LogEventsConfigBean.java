/*
 * Keeps a copy of the enabled log event names and checks a name by exact match; an empty name
 * always gives false.
 */
package com.xiaomi.miglobaladsdk.config;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

class LogEventsConfigBean {

    private final List<String> mLogEvents = new ArrayList<>();

    LogEventsConfigBean(List<String> logEvents) {
        if (logEvents != null && !logEvents.isEmpty()) {
            mLogEvents.addAll(logEvents);
        }
    }

    boolean containsLogEvent(String logEvent) {
        return !TextUtils.isEmpty(logEvent) && mLogEvents.contains(logEvent);
    }
}
