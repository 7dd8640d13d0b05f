/*
 * Sets up the ad SDK with two placements from a default config, installs AdInspector and opens
 * AdInspectorActivity. It then checks the DSP rows under one tag and the test-mode switch. The SDK
 * singletons start fresh and the local server answers every request with HTTP 500, so the tags
 * shown come from the default config set here.
 */
package com.xiaomi.debug;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class AdInspectorActivityTest {

    /** S7: one row per tag with its DSP waterfall, and the test-mode switch sets test mode. */
    @Test
    public void showsEachTagsWaterfallAndSwitchesTestMode() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(500, null);
        // In the format tagId,dcid,closed,dsp:weight, tag 1.1 lists fb with weight 1 and ab with
        // weight 5, and tag 1.2 lists yd with weight 3.
        MiAdManager.setDefaultConfig(SdkTestSupport.dspApp("1.1,d1,false,fb:1,ab:5", "1.2,d2,false,yd:3"), true);
        DspConfigManager.getInstance().init(app);
        AdInspector.getInstance().install(app);
        AdInspectorActivity activity = Robolectric.buildActivity(AdInspectorActivity.class).setup().get();

        final LinearLayout tags = activity.findViewById(R.id.ll_tags_container);
        // Rows appear asynchronously, so the looper is pumped until there are two. Their order is
        // not assumed, which is why tag 1.1 is found by its text below.
        SdkTestSupport.await(() -> tags.getChildCount() == 2);
        LinearLayout first = null;
        for (int i = 0; i < 2; i++) {
            TextView tagId = tags.getChildAt(i).findViewById(R.id.tv_tag_id);
            if ("1.1".equals(tagId.getText().toString())) {
                first = tags.getChildAt(i).findViewById(R.id.ll_dsp_container);
            }
        }
        StringBuilder names = new StringBuilder();
        for (int i = 0; i < first.getChildCount(); i++) {
            TextView name = first.getChildAt(i).findViewById(R.id.tv_dsp_name);
            if (name != null) {
                names.append(name.getText()).append(' ');
            }
        }
        // The expected order puts ab (weight 5) before fb (weight 1), the reverse of their order
        // in the config.
        assertEquals("ab fb ", names.toString());

        assertFalse(AdInspector.getInstance().isTestMode());
        Switch testMode = activity.findViewById(R.id.sw_test_mode);
        // Turning test mode on takes a click on the dialog's positive button as well. Turning it
        // off below takes only the switch click.
        testMode.performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(AdInspector.getInstance().isTestMode());
        // Test mode set through the inspector is expected to reach DspConfigManager as well.
        assertTrue(DspConfigManager.getInstance().isTestMode());
        testMode.performClick();
        assertFalse(AdInspector.getInstance().isTestMode());
        server.shutdown();
    }
}
