/*
 * Tests DspConfigManager on three paths: a config fetched from the server, the cached copy read
 * back after a restart or a failed fetch, and a forced default config. Each test starts with
 * freshSdk, calls init and sometimes loadConfig, then reads placements through itemsOf, which
 * waits for the config callback. The last test also feeds DspConfig's static parsers malformed
 * input.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.utils.PreferenceHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class DspConfigManagerTest {
    /**
     * Two placements: 1.1 with dcid d1 and weights fb:1, ab:5, mt:3, and 1.2 with dcid d2. As the
     * open/closed assertions show, the third field "true" marks 1.2 as closed.
     */
    private static final String APP = SdkTestSupport.dspApp("1.1,d1,false,fb:1,ab:5,mt:3", "1.2,d2,true");

    /**
     * The called flag is kept apart from result because the callback can deliver null items for an
     * unknown placement, so a null result alone cannot show that the callback ran.
     */
    private static List<StyleItem> itemsOf(String placeId) throws Exception {
        final AtomicReference<List<StyleItem>> result = new AtomicReference<>();
        final boolean[] called = {false};
        DspConfigManager.getInstance().addConfigCallback(placeId, (id, items) -> {
            result.set(items);
            called[0] = true;
        });
        SdkTestSupport.await(() -> called[0]);
        return result.get();
    }

    private static List<String> names(List<StyleItem> items) {
        List<String> names = new ArrayList<>();
        for (StyleItem item : items) {
            names.add(item.dspName);
        }
        return names;
    }

    /** S2: a config from the server gives each placement its DSPs by weight, dcid and state, and is cached. */
    @Test
    public void serverConfigGivesWaterfallAndIsCached() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, SdkTestSupport.answer("1", APP));
        DspConfigManager manager = DspConfigManager.getInstance();
        manager.init(app);
        manager.loadConfig(true);
        // Polls until the raw app string sits under miadsdk_config_cache, which shows that the
        // fetched config was cached unchanged.
        SdkTestSupport.await(() -> APP.equals(new PreferenceHelper(PreferenceHelper.getMIADSDK())
                .getString("miadsdk_config_cache", "")));
        // Ordered by weight, descending: ab (5), mt (3), fb (1).
        assertEquals(java.util.Arrays.asList("ab", "mt", "fb"), names(itemsOf("1.1")));
        assertEquals("d1", manager.getDcid("1.1"));
        assertTrue(manager.isAdPositionOpen("1.1"));
        assertFalse(manager.isAdPositionOpen("1.2"));
        assertTrue(manager.isRemoteConfig());
        assertTrue(server.takeRequest().getBody().readUtf8().contains("appKey=MiAdSdk_i18n"));
        server.shutdown();

        // After a restart the stored config is read back, with no server at all.
        SdkTestSupport.freshSdk();
        // After the reset only init runs, with no loadConfig and no server, so the 3 items must
        // come from the cache, and isRemoteConfig is false.
        DspConfigManager.getInstance().init(app);
        assertEquals(3, itemsOf("1.1").size());
        assertFalse(DspConfigManager.getInstance().isRemoteConfig());
    }

    /** A failed fetch falls back to the stored config and reports GET_CONFIG_FAILED. */
    @Test
    public void failedFetchFallsBackToTheCache() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        // The cache is seeded before init, so the 500 answer below leaves this stored config in
        // use.
        new PreferenceHelper(PreferenceHelper.getMIADSDK()).putString("miadsdk_config_cache", APP);
        MockWebServer server = SdkTestSupport.server(500, null);
        DspConfigManager manager = DspConfigManager.getInstance();
        manager.init(app);
        manager.loadConfig(true);
        SdkTestSupport.await(() -> server.getRequestCount() > 0);
        assertEquals("d1", itemsOf("1.1").get(0).dcid);
        assertFalse(manager.isRemoteConfig());
        server.shutdown();
    }

    /** A forced default works with no server; bad JSON and unknown places give no items. */
    @Test
    public void forcedDefaultConfigAndBadJson() throws Exception {
        Context app = SdkTestSupport.freshSdk();
        // The forced default holds only 9.9, with weights yd:2 and fb:4, so the order is fb then
        // yd, and 1.1 yields null.
        MiAdManager.setDefaultConfig(SdkTestSupport.dspApp("9.9,d9,false,yd:2,fb:4"), true);
        DspConfigManager.getInstance().init(app);
        assertEquals(java.util.Arrays.asList("fb", "yd"), names(itemsOf("9.9")));
        assertNull(itemsOf("1.1"));
        assertEquals("d9", DspConfigManager.getInstance().getDcid("9.9"));

        // A position without a tag makes fromJson reject the whole config, the same as unparsable
        // text.
        assertNull(DspConfig.fromJson("{\"adPositions\":[{\"dcid\":\"no tag\"}]}"));
        assertNull(DspConfig.fromJson("not json"));
        assertFalse(DspConfig.isValid(""));
        // An array whose only entry has ct "3" yields an empty string.
        assertEquals("", DspConfig.extractDspConfig("[{\"ct\":\"3\",\"app\":\"x\"}]"));
    }
}
