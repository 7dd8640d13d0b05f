package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/** The placements in use and, per placement, the load that opened its current page view. */
public class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();
    private final Set<String> posIds = new HashSet<>();
    private final Set<String> placements = new HashSet<>();
    private final Map<String, PvRecord> pvs = new HashMap<>();

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    public static class PvRecord {
        final long time;

        public PvRecord(long time) {
            this.time = time;
        }
    }

    public synchronized void registerPosId(String posId) {
        posIds.add(posId);
    }

    public synchronized void registerPlacement(String posId) {
        placements.add(posId);
    }

    public synchronized boolean containsPv(String posId) {
        return pvs.containsKey(posId);
    }

    /** 0 when the placement has no record, or its record was cleared. */
    public synchronized long getPvTime(String posId) {
        PvRecord record = pvs.get(posId);
        return record == null ? 0L : record.time;
    }

    public synchronized void putPv(String posId, PvRecord record) {
        pvs.put(posId, record);
    }
}
