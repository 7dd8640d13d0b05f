/*
 * Checks that running initStyleConfig a second time replaces the style already held for a tag. Two
 * mock servers in turn serve tag "pg" with sid s1 and then s2, and StyleConfigResponse.getStyleId
 * must follow the latest fetch.
 */
package com.xiaomi.miglobaladsdk.config;

import static org.junit.Assert.assertEquals;

import com.xiaomi.miglobaladsdk.SdkTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class StyleConfigRequestTest {

    /** A style fetched again (as the staging broadcast does) replaces the one already read for its tag. */
    @Test
    public void refetchedStyleReplacesTheOneAlreadyRead() throws Exception {
        SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, styles("s1"));
        StyleConfigRequest.getInstance().initStyleConfig();
        assertEquals("s1", StyleConfigResponse.getInstance().getStyleId("pg"));
        server.shutdown();
        // The first server is shut down before a new one serves s2, so the second read can only
        // come from the new answer.
        server = SdkTestSupport.server(200, styles("s2"));
        StyleConfigRequest.getInstance().initStyleConfig();
        assertEquals("s2", StyleConfigResponse.getInstance().getStyleId("pg"));
        server.shutdown();
    }

    /**
     * Wraps a one-entry styleList for tag pg on template 2.1, with the given sid, in
     * SdkTestSupport.answer under "6".
     */
    private static String styles(String sid) {
        return SdkTestSupport.answer("6", "{\"styleList\":[{\"tagid\":\"pg\",\"tid\":\"2.1\",\"sid\":\"" + sid
                + "\",\"styleInfo\":{}}]}");
    }
}
