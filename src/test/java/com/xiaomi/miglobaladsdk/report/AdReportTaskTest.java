/*
 * Checks what AdReportHelper.report passes on to AnalyticsUtilHelper by filtering that helper's
 * recorded reports on the tagId param, which each test sets through positionId. Reports run as
 * tasks on SdkTestSupport.POOL, so both tests wait with SdkTestSupport.await before reading the
 * record. One test checks the fields of a single click report, the other which of three events get
 * through.
 */
package com.xiaomi.miglobaladsdk.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdReportTaskTest {
    /** The reports tracked for one tag, in order: other tests' reports carry other tags. */
    private static List<AnalyticsUtilHelper.Tracked> tracked(String tagId) {
        // Keeps the order of getTracked, so get(0) in a test is the first matching report.
        List<AnalyticsUtilHelper.Tracked> mine = new ArrayList<>();
        for (AnalyticsUtilHelper.Tracked t : AnalyticsUtilHelper.getInstance(null).getTracked()) {
            if (tagId.equals(t.params.get("tagId"))) {
                mine.add(t);
            }
        }
        return mine;
    }

    /** S6: an event report reaches the analytics SDK with the device, version and event fields. */
    @Test
    public void clickReportCarriesGaidVersionsAndEvent() throws Exception {
        SdkTestSupport.freshSdk();
        // The GAID is written straight into AdvertisingIdHelper's private field through
        // reflection, giving the report a known value to compare against.
        java.lang.reflect.Field gaid = AdvertisingIdHelper.class.getDeclaredField("gaid");
        gaid.setAccessible(true);
        gaid.set(AdvertisingIdHelper.getInstance(), "38400000-8cf0-11bd-b23e-10b96e40000d");
        AdReportHelper.report(new AdReportBean.Builder().event("CLICK").positionId("click").adType("fb").build());
        SdkTestSupport.await(() -> !tracked("click").isEmpty());
        AnalyticsUtilHelper.Tracked click = tracked("click").get(0);
        Map<String, Object> map = click.params;
        assertEquals("CLICK", map.get("e"));
        assertEquals("fb", map.get("dsp"));
        assertEquals("403400", map.get("asv"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", map.get("gaid"));
        // map was captured already, so clearing the GAID here only keeps the singleton from
        // carrying it into later tests.
        gaid.set(AdvertisingIdHelper.getInstance(), "");
        assertTrue(map.containsKey("apv"));
        assertEquals("miglobaladsdk_commonapp", click.configKey);
    }

    /** A gated event goes out only when the log-events config lists it; unknown events never do. */
    @Test
    public void gatedAndUnknownEventsAreDropped() throws Exception {
        SdkTestSupport.freshSdk();
        // DspConfigManager is initialized so the log-events config the gate reads is present
        // before reporting.
        DspConfigManager.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        // The completed-task count is taken before reporting so the wait below measures only these
        // three tasks.
        long done = SdkTestSupport.POOL.getCompletedTaskCount();
        AdReportHelper.report(new AdReportBean.Builder().event("DSP_LOAD").positionId("gated").build());
        AdReportHelper.report(new AdReportBean.Builder().event("NO_SUCH_EVENT").positionId("gated").build());
        AdReportHelper.report(new AdReportBean.Builder().event("VIEW").positionId("gated").build());
        // Each report is one task on the SDK's executor: wait until all three have run.
        SdkTestSupport.await(() -> SdkTestSupport.POOL.getCompletedTaskCount() >= done + 3 && !tracked("gated").isEmpty());
        List<Object> events = new ArrayList<>();
        for (AnalyticsUtilHelper.Tracked t : tracked("gated")) {
            events.add(t.params.get("e"));
        }
        // DSP_LOAD must be held back by the gate and NO_SUCH_EVENT as unknown, leaving VIEW alone.
        assertEquals("[VIEW]", events.toString());
    }
}
