package com.xiaomi.miglobaladsdk.internal.manager;

import static org.junit.Assert.assertEquals;

import com.xiaomi.miglobaladsdk.FakeAdapter;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerInternalTest {

    private static String load(NativeAdManagerInternal manager) throws Exception {
        final List<String> results = new ArrayList<>();
        manager.setAdListener(new NativeAdManager.NativeAdManagerListener() {
            @Override
            public void adLoaded() {
                results.add("loaded");
            }

            @Override
            public void adFailedToLoad(int code) {
                results.add("failed " + code);
            }

            @Override
            public void adImpression(INativeAd ad) {
            }

            @Override
            public void adClicked(INativeAd ad) {
            }

            @Override
            public void adDisliked(INativeAd ad, int code) {
            }
        });
        manager.requestAd(true);
        SdkTestSupport.await(() -> !results.isEmpty());
        return results.get(0);
    }

    /**
     * The waterfall goes by weight: the heaviest network's ad is handed out; when it has no fill
     * the next one is asked; a network that never answers ends the load at the placement's timeout.
     */
    @Test
    public void waterfallOrderFallThroughAndTimeout() throws Exception {
        MockWebServer server = SdkTestSupport.initSdk(SdkTestSupport.dspApp("w.order,d,false,fk:1,fz:5",
                "w.fall,d,false,fk:1,fz:5:fail_pid", "w.hang,d,false,fz:5:hang_pid:300"), "fk", "fz");
        NativeAdManagerInternal order = new NativeAdManagerInternal(RuntimeEnvironment.getApplication(), "w.order");
        assertEquals("loaded", load(order));
        assertEquals("fz", order.getAd().getAdTypeName());

        NativeAdManagerInternal fall = new NativeAdManagerInternal(RuntimeEnvironment.getApplication(), "w.fall");
        assertEquals("loaded", load(fall));
        assertEquals("fk", fall.getAd().getAdTypeName());

        NativeAdManagerInternal hang = new NativeAdManagerInternal(RuntimeEnvironment.getApplication(), "w.hang");
        long start = System.currentTimeMillis();
        // The network's own timeout (no fill, 10002) and the placement's (10004) both end it.
        String result = load(hang);
        assertEquals(true, result.equals("failed 10002") || result.equals("failed 10004"));
        assertEquals(true, System.currentTimeMillis() - start < 5000);
        server.shutdown();
    }

    /** Expired ads leave the pool: a load whose ads are all stale ends without fill, and none is handed out. */
    @Test
    public void expiredAdsAreNeverHandedOut() throws Exception {
        MockWebServer server = SdkTestSupport.initSdk(SdkTestSupport.dspApp("p.stale,d,false,fz:5:stale_pid"), "fz");
        NativeAdManagerInternal manager = new NativeAdManagerInternal(RuntimeEnvironment.getApplication(), "p.stale");
        assertEquals("failed 10002", load(manager));
        assertEquals(null, manager.getAd());
        server.shutdown();
    }

    /** With smartDrop on, a network that failed three loads in a row is no longer asked (10005: none issued). */
    @Test
    public void failingNetworkIsDroppedAfterThreeFailures() throws Exception {
        MockWebServer server = SdkTestSupport.initSdk(SdkTestSupport.dspApp("x.drop,d,false,fz:5:fail_pid")
                .replace("\"tagId\":\"x.drop\",", "\"tagId\":\"x.drop\",\"smartDrop\":true,"), "fz");
        NativeAdManagerInternal manager = new NativeAdManagerInternal(RuntimeEnvironment.getApplication(), "x.drop");
        int before = FakeAdapter.loads;
        for (int i = 0; i < 3; i++) {
            assertEquals("failed 10002", load(manager));
        }
        assertEquals(before + 3, FakeAdapter.loads);
        assertEquals("failed 10005", load(manager));
        assertEquals(before + 3, FakeAdapter.loads);
        server.shutdown();
    }
}
