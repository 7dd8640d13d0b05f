/*
 * Checks the Columbus rewarded-video adapter through an AdProbe: its entry under mir, its failure
 * codes, the event order of a show, the test-mode placement, and the text helpers of
 * GetAppsInfoUtils. Filling depends on the static AdStubs.fill, which tearDown resets.
 */
package com.xiaomi.mobileads.columbus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.xiaomi.mobileads.AdProbe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import adstubs.AdStubs;

@RunWith(RobolectricTestRunner.class)
public class ColumbusTest {
    private final AdProbe probe = new AdProbe();

    @After
    public void tearDown() {
        AdStubs.fill = false;
    }

    @Test
    public void configurationDeclaresTheRewardedAdapter() {
        assertEquals(ColumbusRewardedVideoAdapter.class.getName(),
                new ColumbusAdapterConfiguration().getAdapterMap().get("mir"));
    }

    @Test
    public void rewardedVideoNoFillAndBadExtras() {
        probe.load(new ColumbusRewardedVideoAdapter(), probe.extras("1.305.1.1"));
        // An empty extras map has no placementid and fails with 10009, after the real placement
        // with fill off failed with 3.
        probe.load(new ColumbusRewardedVideoAdapter(), Collections.emptyMap());
        assertEquals(Arrays.asList("3", "10009"), probe.failures);
    }

    @Test
    public void rewardedVideoShowsWithAnUnreadableExperimentList() {
        AdStubs.fill = true;
        Map<String, Object> extras = probe.extras("1.305.1.1");
        // mediaExplds "12,x" has one non-numeric entry; the expected events show the load and the
        // show go on despite it.
        extras.put("mediaExplds", "12,x");
        extras.put("dcid", "d1");
        probe.load(new ColumbusRewardedVideoAdapter(), extras);
        // registerViewForInteraction with a plain View on the application context must return true
        // and start the show.
        assertTrue(probe.ad().registerViewForInteraction(new View(RuntimeEnvironment.getApplication())));
        AdProbe.idle(0);
        assertEquals(Arrays.asList("impression", "completed", "rewarded", "sdk completed", "sdk rewarded",
                "dismissed", "sdk dismissed"), probe.events);
    }

    @Test
    public void testModeLoadsTheTestUnit() {
        Map<String, Object> extras = probe.extras("1.305.1.1");
        extras.put("isTest", true);
        probe.load(new ColumbusRewardedVideoAdapter(), extras);
        assertEquals("1.305.29.1", AdStubs.lastPlacement);
    }

    @Test
    public void textHelpers() {
        assertEquals("999", GetAppsInfoUtils.getDownloadCount("999"));
        // Counts are rounded down to whole units with a plus sign: 1500 gives 1K+ and 2500000
        // gives 2M+, while 999 stays as it is and a non-number gives null.
        assertEquals("1K+", GetAppsInfoUtils.getDownloadCount("1500"));
        assertEquals("2M+", GetAppsInfoUtils.getDownloadCount("2500000"));
        assertNull(GetAppsInfoUtils.getDownloadCount("many"));
        // Only the part before & is kept; an empty name stays empty.
        assertEquals("Games", GetAppsInfoUtils.getCategoryName("Games&Puzzle"));
        assertEquals("", GetAppsInfoUtils.getCategoryName(""));
        // The expected date is formatted from the same millisecond value with the default locale,
        // so the check holds in any time zone; the helper must read the string as epoch millis.
        String expected = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault()).format(new Date(1661353378608L));
        assertEquals(expected, GetAppsInfoUtils.formatDate("1661353378608"));
        assertNull(GetAppsInfoUtils.formatDate("yesterday"));
    }
}
