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

import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AdReportTaskTest {
    private static List<AnalyticsUtilHelper.Tracked> tracked() {
        return AnalyticsUtilHelper.getInstance(null).getTracked();
    }

    private static List<Object> events(int from) {
        List<Object> events = new java.util.ArrayList<>();
        List<AnalyticsUtilHelper.Tracked> all = tracked();
        for (int i = from; i < all.size(); i++) {
            events.add(all.get(i).params.get("e"));
        }
        return events;
    }

    /** S6: an event report reaches the analytics SDK with the device, version and event fields. */
    @Test
    public void clickReportCarriesGaidVersionsAndEvent() throws Exception {
        SdkTestSupport.freshSdk();
        java.lang.reflect.Field gaid = AdvertisingIdHelper.class.getDeclaredField("gaid");
        gaid.setAccessible(true);
        gaid.set(AdvertisingIdHelper.getInstance(), "38400000-8cf0-11bd-b23e-10b96e40000d");
        int before = tracked().size();
        AdReportHelper.report(new AdReportBean.Builder().event("CLICK").positionId("1.1").adType("fb").build());
        SdkTestSupport.await(() -> tracked().size() > before);
        AnalyticsUtilHelper.Tracked last = tracked().get(tracked().size() - 1);
        Map<String, Object> map = last.params;
        assertEquals("CLICK", map.get("e"));
        assertEquals("fb", map.get("dsp"));
        assertEquals("403400", map.get("asv"));
        assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", map.get("gaid"));
        gaid.set(AdvertisingIdHelper.getInstance(), "");
        assertTrue(map.containsKey("apv"));
        assertEquals("miglobaladsdk_commonapp", last.configKey);
    }

    /** A gated event goes out only when the log-events config lists it; unknown events never do. */
    @Test
    public void gatedAndUnknownEventsAreDropped() throws Exception {
        SdkTestSupport.freshSdk();
        DspConfigManager.getInstance().init(org.robolectric.RuntimeEnvironment.getApplication());
        int before = tracked().size();
        AdReportHelper.report(new AdReportBean.Builder().event("DSP_LOAD").build());
        AdReportHelper.report(new AdReportBean.Builder().event("NO_SUCH_EVENT").build());
        AdReportHelper.report(new AdReportBean.Builder().event("VIEW").build());
        SdkTestSupport.await(() -> events(before).contains("VIEW"));
        Thread.sleep(200);
        assertEquals(false, events(before).contains("DSP_LOAD") || events(before).contains("NO_SUCH_EVENT"));
    }
}
