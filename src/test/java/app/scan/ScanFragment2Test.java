/*
 * Drives the older result page from start to finish. Each test starts ScanActivity for an
 * installed sample package, with the API base pointed at a local MockWebServer that answers the
 * blacklist query. It then waits for the view model's event, opens ScanFragment2 and checks which
 * sub-page appears. A riskType 3 reply leads to the detail page, a package carrying the test virus
 * to the simple virus page, and a grab event to the permission page, whose open-anyway link and
 * confirm dialog return to ScanFragment2. Setup clears the scan time and turns the ads switch off;
 * teardown stops the server.
 */
package app.scan;

import static com.miui.global.packageinstaller.activity.ScanPageSupport.TEST_VIRUS;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.awaitEvent;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.installPackage;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.start;
import static com.miui.global.packageinstaller.activity.ScanPageSupport.viewModel;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PermissionInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import app.api.ApiEndpoints;
import app.base.ViewIds;
import app.prefs.AppSettings;

import com.miui.global.packageinstaller.activity.ScanActivity;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;

import java.net.InetAddress;
import java.util.concurrent.TimeUnit;

/** The older result page, started inside ScanActivity, and the sub-page each result opens. */
@RunWith(RobolectricTestRunner.class)
public class ScanFragment2Test {
    private static final String PKG = "com.example.scanned";
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        // Port 0 picks a free port; the next line makes that address the API base.
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        AppSettings.getInstance().setScanTime(0);
        AppSettings.getInstance().setAdsRecommendEnable(0);
        installPackage(PKG, "Sample App", "2.5", 2048);
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
    }

    private Fragment openPageTwo(ScanActivity activity) {
        activity.startFragment(ScanFragment2.class);
        // One second of main-looper time lets the fragment transaction and delayed posts settle
        // before the container is read.
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        // Returns whatever fragment sits in the container, so callers check its type to see which
        // page ended up there.
        return activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
    }

    private String text(ScanActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void riskOpensTheDetailPageWhoseKeepClosesThePage() throws Exception {
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":3}}"));
        // The same risk reply is queued twice, so a second request during the flow gets it too.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":3}}"));
        ScanActivity activity = start(PKG, "com.example.store").get();
        // awaitEvent returns the view model's event; riskType 3 gives show_risk_page.
        assertEquals("show_risk_page", awaitEvent(activity));

        assertTrue(openPageTwo(activity) instanceof VirusDetailFragment);
        // The description joins a title, a blank line and a details block.
        assertEquals("Risky app\n\nDetails:\nThis app has known functional problems.", text(activity, ViewIds.tv_risk_desc));
        activity.findViewById(ViewIds.tv_keep).performClick();
        // Keep ends the whole activity, not only the sub-page.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void virusOpensTheSimplePageWithTheEngineDescription() throws Exception {
        // Reinstalling with TEST_VIRUS replaces the package installed in setup.
        installPackage(PKG, "Sample App", "2.5", 2048, TEST_VIRUS);
        ScanActivity activity = start(PKG, "com.example.store").get();
        assertEquals("show_virus_page", awaitEvent(activity));
        assertTrue(openPageTwo(activity) instanceof VirusSimpleFragment);
        assertEquals("Virus found", text(activity, ViewIds.tv_title));
        assertEquals("This app contains a virus", text(activity, ViewIds.tv_sub_title));
        // The risk description shows the detection name for the file.
        assertEquals("EICAR test file", text(activity, ViewIds.tv_risk_desc));
    }

    @Test
    public void grabListsThePermissionsAndOpenAnywayReturnsToPageTwo() throws Exception {
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        PackageInfo info = pm.getPackageInfo(PKG, 0);
        // The package info is read back, given two requested permissions and reinstalled, so the
        // page finds them in the package manager.
        info.requestedPermissions = new String[] {"android.permission.CAMERA", "android.permission.READ_SMS"};
        shadowOf(pm).installPackage(info);
        for (String[] permission : new String[][] {{"android.permission.CAMERA", "take pictures"}, {"android.permission.READ_SMS", "read your text messages"}}) {
            PermissionInfo p = new PermissionInfo();
            p.name = permission[0];
            p.nonLocalizedLabel = permission[1];
            // Both permissions are marked dangerous, so both count toward the second number in the
            // title.
            p.protectionLevel = PermissionInfo.PROTECTION_DANGEROUS;
            shadowOf(pm).addPermissionInfo(p);
        }
        // riskType 0 is a clean reply; the grab page is then chosen by setting the event directly.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"data\":{\"riskType\":0}}"));
        ScanActivity activity = start(PKG, "com.example.store").get();
        // Setting the event by hand skips waiting for a scan result and selects the permission
        // page.
        viewModel(activity).events.setValue("show_grab_page");
        activity.startFragment(ScanFragment2.class);
        Fragment intercept = null;
        // The permissions are read on the page's worker thread.
        for (int i = 0; i < 100 && (activity.findViewById(ViewIds.tv_risk_perm) == null
                || text(activity, ViewIds.tv_risk_perm).isEmpty()); i++) {
            // Each round advances the main looper by 100 ms and sleeps 50 ms so the worker thread
            // can post its result; 100 rounds bound the wait.
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            Thread.sleep(50);
        }
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            // The permission page is looked up among all added fragments rather than by container
            // id.
            if (f instanceof PermissionInterceptFragment) intercept = f;
        }
        assertTrue(intercept != null && intercept.isVisible());
        // Only the risky permission is listed; both are dangerous.
        assertEquals("— read your text messages", text(activity, ViewIds.tv_risk_perm));
        assertEquals("2 permissions requested, 2 touch your privacy", text(activity, ViewIds.tv_per_title));

        TextView link = activity.findViewById(ViewIds.tv_continue);
        Spanned spanned = (Spanned) link.getText();
        // The open-anyway text is a span inside tv_continue, so the first ClickableSpan is invoked
        // directly instead of clicking the view.
        spanned.getSpans(0, spanned.length(), ClickableSpan.class)[0].onClick(link);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((CheckBox) dialog.findViewById(android.R.id.checkbox)).setChecked(true);
        // Pressed after the box is ticked; draining the looper then runs the dialog callback and
        // the fragment change.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment top = activity.getSupportFragmentManager().findFragmentById(activity.getContainerId());
        // ScanFragment2 must be on top again and visible, and the permission page must no longer
        // be added.
        assertTrue(top instanceof ScanFragment2);
        assertFalse(top.isHidden());
        assertFalse(intercept.isAdded());
    }
}
