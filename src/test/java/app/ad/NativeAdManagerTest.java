package app.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Application;

import app.viewmodel.InstallerViewModel;

import com.xiaomi.miglobaladsdk.FakeAdapter;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's ad placement (1.312.1.1) served by the SDK's fake network. */
@RunWith(RobolectricTestRunner.class)
public class NativeAdManagerTest {
    private MockWebServer server;
    private Application app;

    @Before
    public void initSdk() throws Exception {
        app = SdkTestSupport.freshSdk();
        server = SdkTestSupport.server(200, SdkTestSupport.answer("1", SdkTestSupport.dspApp("1.312.1.1,d1,false,fk:2")));
        // Registered before init, so the SDK can build FakeAdapter when the configuration names
        // fk.
        MiAdManager.addAdapterClass("fk", FakeAdapter.class.getName());
    }

    @After
    public void stopServer() throws Exception {
        // Stops the server so the next test's setup starts its own.
        server.shutdown();
    }

    @Test
    public void loadedAdReachesTheListenerAndIsHandedOut() throws Exception {
        NativeAdManager manager = NativeAdManager.getInstance();
        // A one-element array, since the lambda can't assign a local.
        boolean[] loaded = {false};
        manager.setLoadListener(() -> loaded[0] = true);
        manager.init(app, "app");
        manager.loadAd();
        SdkTestSupport.await(() -> loaded[0]);
        INativeAd ad = manager.getAd();
        assertNotNull(ad);
        assertEquals("fk", ad.getAdTypeName());
    }

    @Test
    public void transparentPageClosesOnceTheAdLoads() throws Exception {
        InstallerViewModel vm = new InstallerViewModel();
        vm.initialize("com.example.app");
        // Waits for the first event the view model emits, which must be auto_close.
        SdkTestSupport.await(() -> vm.events.getValue() != null);
        assertEquals("auto_close", vm.events.getValue());
    }
}
