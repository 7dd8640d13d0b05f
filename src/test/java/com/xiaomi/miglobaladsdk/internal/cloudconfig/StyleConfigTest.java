/*
 * Tests how StyleConfig and StyleLoader turn style entries into view binders and attributes. A
 * default style set through MiAdManager and styles served by a mock server are both loaded through
 * StyleLoader.load, then read per tag with getBinder or getAttributes. The tid of each style
 * selects the layout: "2.1" selects style_2_1_native_ad_layout and "1.3" selects style_1_3.
 * Invalid or unknown entries give null or layout -1, and served margins are scaled by screen
 * density.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.view.LayoutInflater;
import android.view.View;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StyleConfigTest {
    /**
     * Builds one style JSON for a tag and template, with a fixed sid and a title text size of 14.
     */
    private static String style(String tagId, String tid) {
        return "{\"tagid\":\"" + tagId + "\",\"tid\":\"" + tid + "\",\"sid\":\"s\",\"styleInfo\":{\"title\":{\"size\":\"14\"}}}";
    }

    /** S3: the default style and a fetched one hand back their template's binder, which inflates. */
    @Test
    public void defaultAndFetchedStylesGiveTheTemplateBinder() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        // Tag 5.1 comes only from the default config on template 2.1. Tag 5.2 comes only from the
        // server on template 1.3, with lastUpdateTime 7.
        MiAdManager.setDefaultStyleConfig("{\"styleList\":[" + style("5.1", "2.1") + "]}");
        MockWebServer server = SdkTestSupport.server(200, SdkTestSupport.answer("6",
                "{\"lastUpdateTime\":\"7\",\"styleList\":[" + style("5.2", "1.3") + "]}"));
        StyleLoader.getInstance().load();

        // The binder for a tag known only from the default reports "config null, use local config"
        // as its error info.
        NativeViewBinder local = StyleConfig.getInstance().getBinder("5.1", false);
        assertEquals(R.layout.style_2_1_native_ad_layout, local.layoutId);
        assertEquals("config null, use local config", local.getErrorInfo());
        // Inflating the layout and building a holder from it shows that the binder's ids resolve
        // to real views in that layout.
        View view = LayoutInflater.from(app).inflate(local.layoutId, null);
        NativeViewHolder holder = NativeViewHolder.fromAdViewBinder(view, local);
        assertNotNull(holder.titleView);
        assertNotNull(holder.callToActionView);

        assertEquals(R.layout.style_1_3_native_ad_layout, StyleConfig.getInstance().getBinder("5.2", false).layoutId);
        // The served lastUpdateTime is stored in StyleLoader's cacheStore.
        assertEquals("7", StyleLoader.cacheStore.getString("lastUpdateTime", ""));
        server.shutdown();

        // A later fetch replaces the style already read for the tag.
        server = SdkTestSupport.server(200, SdkTestSupport.answer("6",
                "{\"lastUpdateTime\":\"8\",\"styleList\":[" + style("5.2", "2.1") + "]}"));
        StyleLoader.getInstance().load();
        // The second fetch moves tag 5.2 from template 1.3 to 2.1, so its layout changes with it.
        assertEquals(R.layout.style_2_1_native_ad_layout, StyleConfig.getInstance().getBinder("5.2", false).layoutId);
        server.shutdown();
    }

    /** A style without tid is dropped; an unknown tag has no binder; an unknown template gets layout -1. */
    @Test
    public void invalidStylesAndUnknownTemplates() throws Exception {
        SdkTestSupport.freshSdk();
        // 6.1 has no tid and is dropped, so getBinder gives null. 6.3 was never defined. 6.2 names
        // template 9.9, for which no layout exists, so it gets -1.
        MiAdManager.setDefaultStyleConfig("{\"styleList\":[{\"tagid\":\"6.1\",\"sid\":\"s\",\"styleInfo\":{}},"
                + style("6.2", "9.9") + "]}");
        StyleLoader.getInstance().load();
        assertNull(StyleConfig.getInstance().getBinder("6.1", false));
        assertNull(StyleConfig.getInstance().getBinder("6.3", false));
        assertEquals(-1, StyleConfig.getInstance().getBinder("6.2", false).layoutId);
    }

    /** A served margin is scaled by display density / 2.75, so "30" stays on the order of 30 px. */
    @Test
    public void servedMarginsAreScaledByDisplayDensity() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, SdkTestSupport.answer("6", "{\"lastUpdateTime\":\"8\","
                + "\"styleList\":[{\"tagid\":\"7.1\",\"tid\":\"2.1\",\"sid\":\"s\","
                + "\"styleInfo\":{\"title\":{\"distance\":\"30,0,0,0\"}}}]}"));
        StyleLoader.getInstance().load();
        float density = app.getResources().getDisplayMetrics().density;
        // The value is computed in floating point and then truncated. At density 2.75, "30" stays
        // 30. At density 1.0 it becomes 30 / 2.75 = 10.9, which truncates to 10.
        assertEquals((int) (30 * density / 2.75), StyleConfig.getInstance().getAttributes("7.1", false).get("title").marginTop);
        server.shutdown();
    }
}
