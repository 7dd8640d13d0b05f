package com.miui.global.packageinstaller.activity;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import app.viewmodel.InterceptViewModel;

import androidx.lifecycle.ViewModelProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Installs a package in the package manager shadow and runs the scan page for it. */
public final class ScanPageSupport {
    /** The standard EICAR anti-virus test string, which the OS virus engine's stand-in reports. */
    public static final String TEST_VIRUS = "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    private ScanPageSupport() {
    }

    public static void installPackage(String pkg, String label, String version, long apkBytes) throws Exception {
        installPackage(pkg, label, version, apkBytes, "");
    }

    /** Installs pkg with a label, a version and an APK file of the given size starting with head, with a launcher activity. */
    public static void installPackage(String pkg, String label, String version, long apkBytes, String head) throws Exception {
        File apk = File.createTempFile("scan", ".apk");
        apk.deleteOnExit();
        try (RandomAccessFile file = new RandomAccessFile(apk, "rw")) {
            file.setLength(apkBytes);
            file.writeBytes(head);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        shadowOf(pm).setApplicationIcon(pkg, new ColorDrawable(Color.BLUE));
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    /** Starts ScanActivity for pkg; the activity is never destroyed (its onDestroy ends the process). */
    public static ActivityController<ScanActivity> start(String pkg, String installer) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ScanActivity.class)
                .putExtra("pkgname", pkg)
                .putExtra("installerPkgName", installer);
        return Robolectric.buildActivity(ScanActivity.class, intent).setup();
    }

    public static InterceptViewModel viewModel(ScanActivity activity) {
        return new ViewModelProvider(activity).get(InterceptViewModel.class);
    }

    /** Runs the main looper until the view model has posted a result page, for up to ten seconds. */
    public static String awaitEvent(ScanActivity activity) throws InterruptedException {
        InterceptViewModel model = viewModel(activity);
        for (int i = 0; i < 200 && !String.valueOf(model.events.getValue()).endsWith("_page"); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        String page = (String) model.events.getValue();
        shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
        return page;
    }

    /** The texts of the shown text views, in layout order. */
    public static List<String> shownTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }
}
