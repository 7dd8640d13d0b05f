package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.miglobaladsdk.internal.util.AppContext;

import java.util.Arrays;
import java.util.List;

/** Sends the SDK's event reports: each bean becomes an AdReportTask on the report executor. */
public class AdReportHelper {
    private AdReportHelper() {
    }

    public static class ActionKey {
        /** Diagnostic events that go out only when the log-events config lists them. */
        public static final List<String> LIST_IGNORE_EVENT = Arrays.asList("DSP_LOAD", "LOAD_AD",
                "LOAD_SUCCESS", "LOAD_AD_SUCCESS", "NO_FILL_REASON", "LOAD_BLOCKED", "IS_READY_FALSE",
                "IS_READY_TRUE", "RENDER_FINISH", "WIN_BIDDER");
    }

    public static void report(AdReportBean bean) {
        if (bean == null) {
            return;
        }
        new AdReportTask(AppContext.get(), bean).execute();
    }

    /** Records a page view of the ad position; the next load of that position reads it. */
    public static void reportPV(String posId) {
        ReportManager.getInstance().putPv(posId, new ReportManager.PvRecord(System.currentTimeMillis()));
    }

    /** SMART_DROP for a DSP the bid request left out. */
    public static void reportEventSmartDrop2(String dsp, String tagId, String placementId) {
        report(new AdReportBean.Builder().event("SMART_DROP").adType(dsp).positionId(tagId)
                .placementId(placementId).build());
    }

    /** INIT_FINISH with the error code ("" on success), its text and the time init took. */
    public static void reportEventInitFinish(String errorCode, String errorInfo, long startTime) {
        report(new AdReportBean.Builder().event("INIT_FINISH").error(errorCode).errorInfo(errorInfo)
                .elapsed((int) (System.currentTimeMillis() - startTime)).build());
    }
}
