package com.xiaomi.miglobaladsdk;

import android.app.Application;

import com.xiaomi.miglobaladsdk.bid.BidRequest;
import com.xiaomi.miglobaladsdk.config.StyleConfigResponse;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigCache;
import com.xiaomi.miglobaladsdk.config.mediationconfig.MediationConfigProxySdk;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleConfig;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleLoader;
import com.xiaomi.miglobaladsdk.internal.util.AppContext;
import com.xiaomi.utils.ThreadHelper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/** Test helpers: a fresh SDK state per test, a config/bid server on 127.0.0.1, and waiting. */
public final class SdkTestSupport {
    /** The SDK's shared background executor. */
    public static final ThreadPoolExecutor POOL = (ThreadPoolExecutor) ThreadHelper.CACHED_EXECUTOR;

    private SdkTestSupport() {
    }

    /** The SDK's singletons start over on this test's application. */
    public static Application freshSdk() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        for (Class<?> c : new Class<?>[]{DspConfigManager.class, StyleLoader.class, StyleConfig.class,
                MediationConfigCache.class}) {
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        Field styles = StyleConfigResponse.class.getDeclaredField("sInstance");
        styles.setAccessible(true);
        styles.set(null, null);
        Field registered = com.xiaomi.debug.Debugger.class.getDeclaredField("sIsRegistered");
        registered.setAccessible(true);
        registered.set(null, false);
        AppContext.set(app);
        // Until a test starts its server, requests (also those of earlier tests' background work)
        // go to a closed port on this machine and fail at once.
        System.setProperty(MediationConfigProxySdk.URL_PROPERTY, "http://127.0.0.1:1");
        System.setProperty(BidRequest.BID_URL_PROPERTY, "http://127.0.0.1:1/bid");
        return app;
    }

    /** Serves the given config body (or the HTTP code when body is null) to every request. */
    public static MockWebServer server(final int code, final String body) throws Exception {
        MockWebServer server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return body == null ? new MockResponse().setResponseCode(code) : new MockResponse().setBody(body);
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        String base = "http://127.0.0.1:" + server.getPort();
        System.setProperty(MediationConfigProxySdk.URL_PROPERTY, base);
        System.setProperty(BidRequest.BID_URL_PROPERTY, base + "/bid");
        return server;
    }

    /** Runs the main looper until the condition holds, for at most ten seconds. */
    public static void await(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** One placement per entry: "tagId,dcid,closed,dsp:weight[:placementId[:timeout]],...". */
    public static String dspApp(String... places) {
        StringBuilder sb = new StringBuilder("{\"adPositions\":[");
        for (int i = 0; i < places.length; i++) {
            String[] p = places[i].split(",");
            sb.append(i > 0 ? "," : "").append("{\"tagId\":\"").append(p[0]).append("\",\"dcid\":\"").append(p[1])
                    .append("\",\"closed\":").append(p[2]).append(",\"dsps\":[");
            for (int j = 3; j < p.length; j++) {
                String[] d = p[j].split(":");
                sb.append(j > 3 ? "," : "").append("{\"dsp\":\"").append(d[0]).append("\",\"placementId\":\"")
                        .append(d.length > 2 ? d[2] : d[0] + "_pid").append("\",\"weight\":").append(d[1]).append(",\"timeout\":").append(d.length > 3 ? d[3] : "3000").append("}");
            }
            sb.append("]}");
        }
        return sb.append("]}").toString();
    }

    /**
     * Starts the SDK as the app does, against a local server serving this DSP config (with the
     * load events let through and the fake network in the init list), and registers the fake
     * network under the given names.
     */
    public static MockWebServer initSdk(String dspApp, String... fakeNames) throws Exception {
        String answer = "[{\"ct\":\"1\",\"app\":" + org.json.JSONObject.quote(dspApp) + "},"
                + "{\"ct\":\"4\",\"app\":{\"logEvents\":[\"LOAD_AD\",\"DSP_LOAD\",\"LOAD_SUCCESS\",\"RENDER_FINISH\"],\"pubsub_interval\":60}},"
                + "{\"ct\":\"7\",\"app\":\"{\\\"dspInit\\\":[\\\"fk\\\"]}\"}]";
        MockWebServer server = startSdk(answer, dspApp.substring(dspApp.indexOf("\"tagId\":\"") + 9,
                dspApp.indexOf('"', dspApp.indexOf("\"tagId\":\"") + 9)));
        for (String name : fakeNames) {
            MiAdManager.addAdapterClass(name, FakeAdapter.class.getName());
        }
        // Without the log-event section applied, the load reports would be dropped.
        await(() -> DspConfigManager.isLogEventFiltered("LOAD_AD"));
        return server;
    }

    /**
     * Starts the SDK as the app does, against a local server serving this config answer, and waits
     * until the placement's config is in: init finishes with the config's init section, before its
     * DSP section is applied, and a load before then would find no placement.
     */
    public static MockWebServer startSdk(String answer, String tagId) throws Exception {
        Application app = freshSdk();
        MockWebServer server = server(200, answer);
        MiAdManager.setGDPRConsent(true);
        final boolean[] finished = {false};
        MiAdManager.applicationInit(app, "app", () -> finished[0] = true);
        await(() -> finished[0]);
        await(() -> DspConfigManager.getInstance().getPlaceItems(tagId) != null);
        return server;
    }

    /** The server's array with one entry: {"ct": ct, "app": app}. */
    public static String answer(String ct, String app) {
        return "[{\"ct\":\"" + ct + "\",\"app\":" + org.json.JSONObject.quote(app) + ",\"cacheTime\":30}]";
    }
}
