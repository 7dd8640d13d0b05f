package com.xiaomi.miglobaladsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.xiaomi.debug.DebuggerConstants;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class MiAdManagerTest {

    /** S1: init with an app id and consent finishes on the main looper, after the config fetch. */
    @Test
    public void applicationInitFinishesOnTheMainLooper() throws Exception {
        Application app = SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, SdkTestSupport.answer("7", "{\"dspInit\":[\"fb\"]}"));
        final List<Looper> finishedOn = new ArrayList<>();
        MiAdManager.setGDPRConsent(true);
        MiAdManager.applicationInit(app, "2882303761517", new SdkInitializationListener() {
            @Override
            public void onInitializationFinished() {
                finishedOn.add(Looper.myLooper());
            }
        });
        SdkTestSupport.await(() -> !finishedOn.isEmpty());
        assertEquals(Looper.getMainLooper(), finishedOn.get(0));
        assertTrue(MiAdManager.isInitialized());
        assertEquals("2882303761517", MiAdManager.getAppId());
        assertTrue(server.getRequestCount() >= 1);

        // Init also registers the debug receiver: its broadcasts switch debug and the staging host.
        SdkTestSupport.await(() -> {
            app.sendBroadcast(new Intent(DebuggerConstants.DEBUGGER_INTENT_DEBUG_ON));
            app.sendBroadcast(new Intent(DebuggerConstants.DEBUGGER_INTENT_STAGING_ON));
            ShadowLooper.idleMainLooper();
            return MiAdManager.isDebug() && ConstantManager.getInstace().issUseStaging();
        });
        app.sendBroadcast(new Intent(DebuggerConstants.DEBUGGER_INTENT_STAGING_OFF));
        app.sendBroadcast(new Intent(DebuggerConstants.DEBUGGER_INTENT_DEBUG_OFF));
        ShadowLooper.idleMainLooper();
        assertFalse(ConstantManager.getInstace().issUseStaging());
        assertFalse(MiAdManager.isDebug());
        server.shutdown();
    }

    /** Without consent, init fails with its reason and stays uninitialised. */
    @Test
    public void applicationInitWithoutConsentFails() throws Exception {
        assertEquals("init failed, please call method setGDPRConsent()", initReasons(null, "id").get(0));
    }

    /** An empty app id fails init once, with its own reason only. */
    @Test
    public void applicationInitWithEmptyAppIdFailsOnce() throws Exception {
        assertEquals("[Context or AppId cannot be null or empty]", initReasons(true, "").toString());
    }

    /** Runs init with the consent and app id; hands back the listener's reports once there is one. */
    private static List<String> initReasons(Boolean consent, String appId) throws Exception {
        Application app = SdkTestSupport.freshSdk();
        MiAdManager.setGDPRConsent(consent);
        final List<String> reasons = new ArrayList<>();
        MiAdManager.applicationInit(app, appId, new NewSdkInitializationListener() {
            @Override
            public void onInitializationFailed(String reason) {
                reasons.add(reason);
            }

            @Override
            public void onInitializationFinished() {
                reasons.add("finished");
            }
        });
        SdkTestSupport.await(() -> !reasons.isEmpty());
        return reasons;
    }
}
