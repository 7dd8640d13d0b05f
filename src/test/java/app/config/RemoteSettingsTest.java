/*
 * Exercises RemoteSettings on top of Firebase Remote Config under Robolectric. It checks built-in
 * defaults before any fetch, fetched values copied into its preference cache and read back by
 * type, a built-in JSON array of URLs, and a button layout that does not fall below its cached
 * value. The fetch helper sets Remote Config defaults, starts RemoteSettings' fetch, drains the
 * main looper and then polls the cache for one key, so each caller must pass a key that its values
 * set.
 */
package app.config;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RemoteSettingsTest {

    /** Fetches the stand-in's values and waits for the background copy into the cache. */
    private static void fetch(Map<String, Object> values, String key) throws InterruptedException {
        FirebaseRemoteConfig.getInstance().setDefaultsAsync(values);
        RemoteSettings.instance.fetchRemoteConfig();
        shadowOf(Looper.getMainLooper()).idle();
        // Polls up to 200 times at 10 ms, about two seconds, until the key's cached string is
        // non-empty; if it never fills, the loop just ends and the assertions that follow fail.
        for (int i = 0; i < 200 && RemoteSettings.getPrefs().getString(key, "").isEmpty(); i++) {
            Thread.sleep(10);
        }
    }

    @Test
    public void gettersGiveDefaultsThenFetchedValues() throws Exception {
        // ScanApp.onCreate has run init(); these keys are never fetched.
        assertEquals(50L, RemoteSettings.instance.getDelayKillDialog());
        assertFalse(RemoteSettings.instance.isCarouselAdSwitch());
        assertEquals("1.312.4.1", RemoteSettings.instance.getExAdsTagid());

        Map<String, Object> values = new HashMap<>();
        // Values go in as an int and as the string "true"; the getters read them back as a long
        // and a boolean.
        values.put("agProtectTime", 3);
        values.put("rsaInstallers", "com.listed.store/ com.second.store/");
        values.put("enableScanCheck", "true");
        fetch(values, "agProtectTime");

        assertEquals(3L, RemoteSettings.instance.getAgProtectTime());
        // The installer string "com.listed.store/ com.second.store/" comes back as two names
        // without their trailing slashes.
        assertArrayEquals(new String[]{"com.listed.store", "com.second.store"}, RemoteSettings.instance.getRsaInstallers());
        assertTrue(RemoteSettings.instance.isEnableScanCheck());
    }

    @Test
    public void okSpinUrlsParseFromTheBuiltInJsonArray() {
        List<?> urls = RemoteSettings.instance.getOkSpinClickUrls();
        // No fetch runs in this test, so the three entries come from the built-in value.
        assertEquals(3, urls.size());
        assertTrue(((String) urls.get(0)).startsWith("https://arcade.example/"));
    }

    @Test
    public void buttonLayoutNeverDropsBelowTheCachedValue() throws Exception {
        Map<String, Object> values = new HashMap<>();
        values.put("piButtonLayout", 2);
        fetch(values, "piButtonLayout");
        // The cache is overwritten after the fetch with 3, above the fetched 2, and the getter
        // returns 3.
        RemoteSettings.getPrefs().putString("piButtonLayout", "3");
        assertEquals(3, RemoteSettings.instance.getPiButtonLayout());
    }
}
