/*
 * Runs the screen shown for a newly installed package: it reads the target and requesting package
 * names from the intent, loads the target's PackageInfo and, once privacy consent is settled,
 * scans the package's source file in the background while a remote config lookup decides whether
 * the install may be blocked. The scan reports back through onScanResult, which shows one of four
 * pages: the blacklist fragment, the virus description fragment, the grab fragment, or the "scan
 * safe" view with open and more-apps buttons. Ads are requested when the scan starts and drawn
 * after AdManager reports them loaded, through one of two AsyncTasks chosen by the stored tag id;
 * these tasks reach the activity through weak references and write its fields. The ok and cancel
 * buttons change meaning with state (stop scan, launch, uninstall, open in XSpace, more apps).
 * onDestroy cancels every task, clears static ad state and ends the process.
 */
package com.miui.global.packageinstaller;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDeleteObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.miui.global.packageinstaller.Ad.ADDataModel;
import com.miui.global.packageinstaller.Ad.model.Advertisement;
import com.miui.global.packageinstaller.Ad.model.GlobalAdvertisement;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.beans.InitConfigBean;
import com.miui.global.packageinstaller.compat.ContextCompat;
import com.miui.global.packageinstaller.compat.PackageManagerCompat;
import com.miui.global.packageinstaller.compat.UserHandleCompat;
import com.miui.global.packageinstaller.compat.XSpaceUserHandleCompat;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import ad.AdManager;
import ad.AdRequester;

import blacklist.BlackListFragment;

import config.CloudConfig;

import core.ConsentHelper;
import core.DebugConfig;
import core.GdprHelper;
import core.RemoteConfigHelper;
import core.ReportHelper;
import core.ScanResultHelper;

import imagecore.LoadFailure;
import imagelistener.ImageLoadListener;

import prefs.AppPreferences;

import stat.EventTracker;

import task.InitConfigTask;
import task.ScanTask;

import ui.BaseActivity;
import ui.VirusDescFragment;

import utils.AnimHelper;
import utils.BlockConfigHelper;
import utils.DeviceUtils;
import utils.ImageLoaderHelper;
import utils.IntentHelper;
import utils.LinkUtils;
import utils.MarketUtils;
import utils.NetworkUtils;
import utils.PageStateTracker;
import utils.ReceiverUtils;
import utils.ScreenUtils;
import utils.SourceUtils;
import utils.SplashUtils;
import utils.SystemUtils;
import utils.ThemeUtils;
import utils.WindowHelper;

import viewloader.LayoutLoader;

import viewmodel.InstallerViewModel;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Implements View.OnClickListener so the settings, info, ok and cancel views all go through the
 * single onClick dispatcher below.
 */
public class GlobalPackageInstallerActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "GlobalPackageInstaller";
    /**
     * Static so it outlives the task that fills it. NativeAdListTask stores AdManager's list here,
     * and showAdList2 reads it by the same index as adModels, so both lists have to stay in the
     * same order and length.
     */
    public static List<INativeAd> nativeAdList = null; //整套广告列表
    /**
     * Set by AdDataTask and read by showAds2. It is reset to null in initData and in onDestroy so
     * that a new activity never draws an ad left over from an earlier one.
     */
    public static INativeAd currentNativeAd = null;
    /**
     * 请求安装包的应用包名
     */
    private String installerPackageName;
    /**
     * 将要安装应用的包名
     */
    private String packageName;
    /**
     * Public and assigned in initData. It is only non-null after initData gets past the early
     * finish for the excluded package.
     */
    public PackageManager packageManager;
    private PackageInfo packageInfo;
    private String appLabel;
    /**
     * Only pageStateIdle lets autoCloseIfIdle finish the activity. showGrabFragment,
     * showBlockFragment and showVirusFragment set the other three values, and showScanSafe sets it
     * back to idle. Before any scan result arrives it is 0, which means idle.
     */
    private int pageState;
    private final int pageStateIdle = 0;
    private final int pageStateAdLoaded = 2;
    private final int pageStateBlocked = 3;
    private final int pageStateVirus = 4;
    private Context context;
    private AnimHelper animHelper;
    // Views
    private TextView confirmQuestionView;
    private ImageView confirmIconView;
    private View contentView, adsLayout;
    public RelativeLayout scanLayout;
    private ViewGroup adsContainer;
    private ImageView progressIcon;
    private ImageView settingsIcon, infoIcon;
    private LinearLayout appInfoLayout;
    private ConstraintLayout dealLayout;
    private Button okButton;
    private Button cancelButton;
    /**
     * Starts true, so back presses are ignored and the cancel button offers to stop the scan until
     * the scan ends. The stop-scan dialog sets it to false, and the config callback reads it to
     * tell whether the scan finished first.
     */
    public volatile boolean isScanning = true;
    /**
     * True only when the config callback gets a BlockStatus with ordinal 0 while the scan is still
     * running. When it is true, showInstallButtons does nothing and a clean scan leads to the grab
     * page instead of the scan-safe view.
     */
    private boolean isBlockAllowed;
    private InstallerViewModel adViewModel;
    private ScanTask scanTask;
    private AdDataTask adDataTask;
    private Observer<String> adStateObserver;
    private ApplicationInfo applicationInfo = null;
    private Drawable appIcon = null, defaultIcon = null;
    private boolean canOpenApp = false;
    private String deepLink;
    /**
     * Starts as BLOCK_FAILED_OTHERS and becomes BLOCK_SUCCESS only in the config callback.
     * reportBlockStatus sends every value other than BLOCK_SUCCESS as a failure.
     */
    private ReportHelper.BlockStatus blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_OTHERS;
    private InitConfigBean initConfig;
    /**
     * NativeAdListTask appends one model per native ad here on its background thread, and
     * showAdList2 draws them. Nothing clears the list, so the isLoadingAds guard is what keeps it
     * from being filled twice.
     */
    private List<ADDataModel> adModels = new ArrayList<>();//多广告
    /**
     * Read from preferences in initData. A value of 2 stops onAdLoaded from calling loadAds. The
     * ad tasks write the layout's display type back to preferences, so a change only affects later
     * launches.
     */
    private int displayType = 1; //1：默认；2：不显示
    private boolean isVirus;
    /**
     * Guards loadAds so that each activity starts at most one ad task. Nothing resets it, so later
     * calls only reveal the install buttons.
     */
    private volatile boolean isLoadingAds = false;
    /**
     * Set by showXSpaceButton. While it is true, the ok button opens the target app in XSpace
     * instead of the more-apps page.
     */
    private boolean isXSpaceApp = false;//是否xSpace应用
    /**
     * Set last by XSpaceCheckTask, after isXSpaceWhitelisted and isMarketSupported. Because it is
     * volatile, a reader that sees true on the main thread also sees those two earlier writes.
     */
    private volatile boolean xSpaceChecked = false;
    private boolean isXSpaceWhitelisted = false;
    private boolean isMarketSupported = false;
    /**
     * Record the template and source of the last advertisement drawn. adSource is later passed to
     * the more-apps and open click reports.
     */
    private int templateUsing = 0;
    private String adSource = "";
    private NativeAdListTask adListLoadTask;
    private XSpaceCheckTask xSpaceCheckTask;
    private boolean isShortLayout;
    /**
     * Once the grab fragment is up, this makes showScanSafe return, so the grab page is not
     * replaced by the safe view.
     */
    private boolean isGrabShown = false;
    /**
     * Makes showAdList2, showAds2 and showSplashAd one-shot. showSplashAd sets it only after its
     * image has loaded, so a failed image load leaves room for a later attempt.
     */
    private boolean adsShown = false;
    /**
     * Holds the splash image URL from CloudConfig, which showSplashAd hands to the image loader.
     */
    private String appConfigKey;
    private ADDataModel adDataModel;
    /**
     * The type value comes from the BlackListBeanItem passed to showVirusFragment.
     */
    private void reportVirusPageOpened(int type) {
        ReportHelper.trackBlackListPage(installerPackageName, packageName, type);
    }

    private void reportVirusPageShown() {
        ReportHelper.trackVirusPage(installerPackageName, packageName);
    }

    /**
     * Reports failures only, sending the status ordinal as a string; for example, ordinal 3 is
     * sent as "3".
     */
    private void reportBlockStatus() {
        if (blockStatus != ReportHelper.BlockStatus.BLOCK_SUCCESS) {
            EventTracker.reportBlockFailed(blockStatus.ordinal() + "");
        }
    }

    /**
     * Two-argument form: reports a click with the given result string against both the installer
     * and the target package.
     */
    private void reportPiEvent(String action, String result) {
        EventTracker.reportClick(action, result, installerPackageName, getTargetPackageName());
    }

    /**
     * One-argument form: reports a plain event with the target package under the key
     * "page_package_name".
     */
    private void reportPiEvent(String action) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_package_name", getTargetPackageName());
        EventTracker.reportEvent(action, installerPackageName, params);
    }

    /**
     * Same as the one-argument form, plus the "duration" value that onScanResult receives from the
     * scan.
     */
    private void reportPiEventWithDuration(String action, long duration) {
        HashMap<String, Object> params = new HashMap<>();
        params.put("page_package_name", getTargetPackageName());
        params.put("duration", duration);
        EventTracker.reportEvent(action, installerPackageName, params);
    }

    /**
     * The user id is derived from the app's uid so the deletion targets the user the app is
     * installed for. The toast is shown as soon as the request is made, whatever its outcome, and
     * the activity only closes when packageDeleted is called.
     */
    private void uninstallVirusApp() {
        int userId = UserHandleCompat.getUserId(applicationInfo.uid);
        PackageManagerCompat.deletePackageAsUser(packageManager, packageName, packageInfo.versionCode, packageDeleteObserver, userId);
        Toast.makeText(this, R.string.virus_app_uninstalled, Toast.LENGTH_SHORT).show();
    }

    /**
     * Finishes the activity whatever return code the deletion reports.
     */
    private IPackageDeleteObserver.Stub packageDeleteObserver = new IPackageDeleteObserver.Stub() {
        @Override
        public void packageDeleted(String packageName, int returnCode) {
            finish();
        }
    };

    /**
     * Reached through the view model's "auto_close" event. The grab, block and virus pages stay
     * open; the idle state, including the time before any scan result, lets the activity close and
     * records the auto close.
     */
    private void autoCloseIfIdle() {
        if (pageState == pageStateAdLoaded || pageState == pageStateBlocked || pageState == pageStateVirus) {
            Log.d(TAG, "not auto closed, pageState: " + " " + pageState);
            return;
        }
        if (!isFinishing()) {
            ReportHelper.trackAutoClose();
            finish();
        }
    }

    /**
     * Completes a config sync that onActivityResult deferred because network use was not allowed
     * at the time. The pending flag is cleared before the sync so the sync runs only once.
     */
    private void clearAdCacheIfNeeded() {
        if (SystemUtils.isNetworkAllowed(this)) {
            if (AppPreferences.getInstance(this).isConfigSyncPending()) {
                AppPreferences.getInstance(this).setConfigSyncPending(false);
                RemoteConfigHelper.syncConfig(null);
            }
        }
    }

    /**
     * Skips straight to startPermissionCheck when the device is exempt or consent was already
     * given. Otherwise it opens the privacy screen with request code 200 and the flow continues in
     * onActivityResult. The message is formatted with the region and the default locale string,
     * for example "en_US".
     */
    private void checkPrivacyPermission() {
        if (DeviceUtils.isPrivacyExempt() || SystemUtils.isPrivacyAgreed(this, "com.miui.securitycenter")) {
            startPermissionCheck();
        } else {
            String locale = Locale.getDefault().toString();
            Intent intent = IntentHelper.buildPrivacyIntent("com.miui.securitycenter", null, getString(R.string.gdpr_msg, SystemUtils.getRegion(), locale), null, null);
            startActivityForResult(intent, 200);
            AppPreferences.getInstance(this).setGdprShown();
            GdprHelper.onPrivacyRequested(this);
        }
    }

    /**
     * Decides whether the install may be blocked, then always calls startBlockCheck without
     * waiting for the config result. The scan and the config lookup therefore race, and the
     * callback uses isScanning to tell which one finished first.
     */
    private void startPermissionCheck() {
        Log.d(TAG, "start check permission, need grab:"
                + SourceUtils.isSourcePermitted(installerPackageName)
                + ", is support maarket:" + MarketUtils.isMarketSupported(this)
                + ", is not cooperative phone: " + !DeviceUtils.isGoogleModel());
        // All three conditions must hold before the config is fetched: the source is permitted, a
        // market is supported, and isGoogleModel is false.
        if (SourceUtils.isSourcePermitted(installerPackageName) && MarketUtils.isMarketSupported(this) && !DeviceUtils.isGoogleModel()) {
            InitConfigTask.Callback listener = new InitConfigTask.Callback() {
                @Override
                public void onResult(InitConfigBean configBean) {
                    initConfig = configBean;
                    if (isScanning) {
                        // An ordinal of 0 is taken to mean blocking is allowed. Only then is the
                        // deep link for onGoToMiPicksClick copied from the config's app entry, and
                        // the status becomes BLOCK_SUCCESS.
                        blockStatus = BlockConfigHelper.getBlockStatus(configBean, packageInfo.versionCode);
                        isBlockAllowed = blockStatus.ordinal() == 0;
                        if (isBlockAllowed) {
                            if (configBean != null && configBean.app != null) {
                                deepLink = configBean.app.getDeepLink();
                            }
                            blockStatus = ReportHelper.BlockStatus.BLOCK_SUCCESS;
                        }
                    } else {
                        // Tracked here because onScanResult only tracks block status when
                        // isBlockAllowed is true, which it never is on this path.
                        blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_SCAN_FINISH;
                        ReportHelper.trackBlockStatus("block_status", packageName, packageInfo.versionCode, installerPackageName, blockStatus, configBean, -1);
                    }
                    reportBlockStatus();
                }
            };
            InitConfigTask task = new InitConfigTask(packageName, 256, listener);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            // The order of these checks decides which status is reported when several fail. For
            // example, an unpermitted source on a device without market support is reported as
            // BLOCK_FAILED_SOURCE_NOT_PERMIT.
            if (!SourceUtils.isSourcePermitted(installerPackageName)) {
                blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_SOURCE_NOT_PERMIT;
            } else if (!MarketUtils.isMarketSupported(this)) {
                blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_NO_GA;
            } else if (DeviceUtils.isGoogleModel()) {
                blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_GOOGLE_MODEL;
            } else {
                blockStatus = ReportHelper.BlockStatus.BLOCK_FAILED_OTHERS;
            }
            ReportHelper.trackBlockStatus("block_status", packageName, packageInfo.versionCode, installerPackageName, blockStatus, null, -1);
            reportBlockStatus();
        }
        startBlockCheck();
    }

    /**
     * A negative stored switch means it has never been fetched. The fetched result is stored as 1
     * or 0, and the rest of the class treats only values above 0 as "ads on".
     */
    private void checkAdSwitch() {
        if (AppPreferences.getInstance(this).getAdSwitch() < 0) {
            RemoteConfigHelper.fetchAdSwitch(new RemoteConfigHelper.AdSwitchCallback() {
                @Override
                public void onResult(boolean enabled) {
                    AppPreferences.getInstance(GlobalPackageInstallerActivity.this).setAdSwitch(enabled ? 1 : 0);
                    BlockConfigHelper.refreshConfig();
                }
            });
        }
    }

    /**
     * Ads are requested only if AdManager has not already requested them; onDestroy clears that
     * flag. The ok button stays disabled until showScanSafe enables it again.
     */
    private void startScanTask(String sourceDir) {
        if (!AdManager.getInstance().isAdRequested()) {
            AdManager.getInstance().setPackageName(packageInfo.packageName);
            AdRequester.requestAds();
        }
        isScanning = true;
        okButton.setEnabled(false);
        scanTask = new ScanTask(sourceDir, this);
        scanTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
    }

    /**
     * Returns true when at least one activity resolves for the bare action with
     * MATCH_DEFAULT_ONLY.
     */
    private static boolean hasActivity(Context context, String action) {
        Intent intent = new Intent(action);
        List<ResolveInfo> appList = context.getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY);
        return appList.size() > 0;
    }

    /**
     * Must run after setContentView and before any lookup of views that live inside these stubs.
     * The grab stub is inflated under the same market check that gates the grab path in
     * startPermissionCheck.
     */
    private void inflateOptionalViews() {
        if (MarketUtils.isMarketSupported(GlobalPackageInstallerActivity.this)) {
            ViewStub grabLayoutViewStub = findViewById(R.id.grab_layout_viewstub);
            grabLayoutViewStub.inflate();
        }
        if (!DeviceUtils.isPrivacyExempt()) {
            ViewStub appNotReliableViewStub = findViewById(R.id.app_not_reliable_viewstub);
            appNotReliableViewStub.inflate();
        }
    }

    /**
     * Reads the "pkgname" and "installerPkgName" extras; a missing installer is recorded as
     * "unknown". The method returns early, leaving packageInfo null, for the excluded messaging
     * package or when the package cannot be found. onCreate checks packageInfo for null to stop at
     * that point.
     */
    private void initData() {
        adViewModel = new ViewModelProvider(this).get(InstallerViewModel.class);
        isShortLayout = ScreenUtils.isShortScreen(this);
        context = this;
        animHelper = new AnimHelper();
        displayType = AppPreferences.getInstance(this).getDisplayType();
        Log.d(TAG,"mDisplayType="+displayType);
        Intent intent = getIntent();
        packageName = intent.getStringExtra("pkgname");
        installerPackageName = intent.getStringExtra("installerPkgName");
        if (installerPackageName == null) {
            installerPackageName = "unknown";
        }

        ReportHelper.trackInstallStart(installerPackageName, packageName);

        if ("com.google.android.apps.messaging".equals(packageName)) {
            finish();
            return;
        }

        packageManager = getPackageManager();
        try {
            packageInfo = packageManager.getPackageInfo(packageName, PackageManager.GET_UNINSTALLED_PACKAGES);
            appLabel = packageManager.getApplicationLabel(packageInfo.applicationInfo).toString();
            appIcon = packageManager.getApplicationIcon(packageName);
            applicationInfo = packageInfo.applicationInfo;
            defaultIcon = getResources().getDrawable(R.drawable.securitycenter_icon);
        } catch (PackageManager.NameNotFoundException e) {
            // The exception is swallowed, and the null check on packageInfo below turns a missing
            // package into finish().
            e.printStackTrace();
        }
        appConfigKey = CloudConfig.INSTANCE.getSplashImageUrl();
        if (packageInfo == null) {
            finish();
            return;
        }
        // Clears the static ad so an earlier activity's ad is not drawn on this page.
        currentNativeAd = null;
        GlobalAdvertisement.reportPV(AppPreferences.getInstance(InstallerApplication.getAppContext()).getTagId());
    }

    /**
     * Registers a single observer, bound to this activity's lifecycle. "auto_close" maps to
     * autoCloseIfIdle and "show_ad_okspin" maps to showSplashAd; any other event string is
     * ignored.
     */
    private void observeAdState() {
        if (adStateObserver == null) {
            adStateObserver = new Observer<String>() {
                @Override
                public void onChanged(String s) {
                    switch (s){
                        case "auto_close":
                            autoCloseIfIdle();
                            break;
                          case "show_ad_okspin":
                            showSplashAd();
                            break;
                    }
                }
            };

            adViewModel.adEvent.observe(this, adStateObserver);
        }
    }

    /**
     * Short screens get the short layout, so both layouts must contain every id looked up here.
     * setContentView has to come before the findViewById calls, and inflateOptionalViews must run
     * before anything inside the stubs is needed.
     */
    private void initViews() {
        View layout = LayoutLoader.inflate(context, isShortLayout ? R.layout.install_start_short : R.layout.install_start, (ViewGroup) findViewById(android.R.id.content), false).getRoot();
        contentView = layout;
        setContentView(contentView);
        PageStateTracker.attachRoot(contentView);
        settingsIcon = findViewById(R.id.btn_settings);
        okButton = findViewById(R.id.ok_button);
        cancelButton = findViewById(R.id.cancel_button);
        dealLayout = findViewById(R.id.app_deal_layout);
        settingsIcon.setOnClickListener(this);
        // API 23 gets separate light and dark settings drawables, picked by ThemeUtils.isDarkMode.
        if (Build.VERSION.SDK_INT == 23) {
            settingsIcon.setImageDrawable(getDrawable(ThemeUtils.isDarkMode() ?
                    R.drawable.v_setting_icon_dark_v6 :
                    R.drawable.v_setting_icon_light_v6));
        }
        inflateOptionalViews();
        scanLayout = findViewById(R.id.app_scan_layout);
        progressIcon = findViewById(R.id.progress_icon);
        confirmQuestionView = findViewById(R.id.install_confirm_question);
        confirmIconView = findViewById(R.id.install_confirm_icon);
        TextView appNameTextView = findViewById(R.id.app_name);
        ImageView appIconView = findViewById(R.id.app_icon);

        adsLayout = findViewById(R.id.layout_ads);
        adsContainer = findViewById(R.id.ads_vertical_layout);
        infoIcon = findViewById(R.id.iv_info_install);
        RelativeLayout appInfoRelativeLayout = findViewById(R.id.app_info_layout);
        RelativeLayout containerLayout = findViewById(R.id.container_layout);
        appInfoLayout = findViewById(R.id.ll_app_info);

        if (appIcon != null) {
            appIconView.setImageDrawable(appIcon);
        }
        appNameTextView.setText(appLabel);

        // Shows the version name; getVersionName returns "" when there is no PackageInfo.
        confirmQuestionView.setText(getString(R.string.miui_install_version, (Object) getVersionName()));

        if (defaultIcon != null) {
            progressIcon.setImageDrawable(defaultIcon);
        }
        miuix.animation.a_2.v(infoIcon).c().H(0.89f).u(0.4f).D(infoIcon);
        miuix.animation.a_2.v(settingsIcon).c().H(0.89f).u(0.4f).D(settingsIcon);
        animHelper.addPressAnim(infoIcon);
        animHelper.addPressAnim(okButton);
        animHelper.addPressAnim(cancelButton);
        animHelper.addIconPressAnim(settingsIcon);
        animHelper.showWithAnim(appInfoRelativeLayout);
        animHelper.showWithAnim(containerLayout);
        animHelper.showWithAnim(settingsIcon);

        infoIcon.setOnClickListener(this);
        okButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

    }

    /**
     * Any exception from getting or starting the launch intent is logged and ignored, so the
     * callers go on to finish or report either way.
     */
    private void launchApp() {
        try {
            Intent intent = getPackageManager().getLaunchIntentForPackage(packageName);
            startActivity(intent);
        } catch (Exception e) {
            Log.e(TAG, "launchApp error:", e);
        }
    }

    /**
     * Does nothing when blocking is allowed, because that path shows the grab page instead of the
     * install buttons.
     */
    private void showInstallButtons() {
        if (!isBlockAllowed) {
            infoIcon.setVisibility(View.VISIBLE);
            updateOkButtonText();
            dealLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * findViewById returns null when no view with that id exists, so the button and its container
     * are each checked before being shown.
     */
    private void showCancelButton() {
        if (cancelButton != null) {
            cancelButton.setVisibility(View.VISIBLE);
        }
        View cancelBtnContainer = findViewById(R.id.sfl_btn_cancel);
        if (cancelBtnContainer != null) {
            cancelBtnContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Also tells PageStateTracker that the ok button is now showing.
     */
    private void showOkButton() {
        if (okButton != null) {
            okButton.setVisibility(View.VISIBLE);
        }
        View okBtnContainer = findViewById(R.id.sfl_btn_ok);
        if (okBtnContainer != null) {
            okBtnContainer.setVisibility(View.VISIBLE);
        }
        PageStateTracker.onOkButtonShown();
    }

    /**
     * Pairs each adModels entry with the nativeAdList entry at the same index. Each advertisement
     * first tries createAndAttachView and falls back to createAppContent when no view comes back.
     * Every view that is produced is added to the container, and a title view is placed at index 0
     * once at least one ad is present. The method returns early if the container already has
     * children, such as a splash image.
     */
    private void showAdList2() {
        if (adsShown) {
            return;
        }
        Log.d(TAG, "showAdList");
        if (adModels != null && adModels.size() > 0) {
            if (adsContainer.getChildCount() > 0) {
                return;
            }
            int len1 = adModels.size();
            for(int i1=0; i1<len1; i1++) {
                ADDataModel adm = adModels.get(i1);
                INativeAd ina = nativeAdList.get(i1);
                int len2 = adm.getAdvertisements().size();
                Log.d(TAG, "showAds len=" + len2 );
                for (int i = 0; i < len2; i++) {
                    Advertisement advertisement = adm.getAdvertisements().get(i);
                    Pair<Boolean, View> adPair = advertisement.createAndAttachView(ina, adsContainer);
                    View adView = null;
                    if (adPair != null) {
                        adView = adPair.second;
                    }
                    Log.d(TAG, "showAdList() adview: " + adView);
                    if (adView == null) {
                        adView = advertisement.createAppContent(this, adsLayout);
                        Log.d(TAG, "showAdList() create adview by old: " + adView);
                    }
                    if (adView != null) {
                        adsContainer.addView(adView);
                        adsLayout.setVisibility(View.VISIBLE);
                        templateUsing = advertisement.getTemplateUsing();
                        adSource = advertisement.getSource();
                        animHelper.showWithAnim(adsLayout);
                        // The show report is posted 50 ms later on the container rather than sent
                        // at once.
                        adsContainer.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Log.d(TAG, "showADList=" + advertisement.getSource() + "," + SystemUtils.getRegion());
                                ReportHelper.trackAdListShow(advertisement.getSource(), SystemUtils.getRegion());
                            }
                        }, 50);
                    }
                }
            }
            if (adsContainer.getChildCount() > 0) {
                View adTitleView = View.inflate(this, R.layout.op_result_ad_template_app_title, null);
                adsContainer.addView(adTitleView, 0);
            }

            // Only set when there were models to draw; an empty list leaves the method open to a
            // later call.
            adsShown = true;
        }
    }

    /**
     * Returns without drawing if ads are already shown, AdManager is showing an ad, the ad switch
     * is not above 0, or there is no network. The container is emptied right away, but the 300x250
     * dp image is added only when the image loads. A failed or cancelled load leaves the container
     * empty and adsShown false.
     */
    private void showSplashAd() {
        if (adsShown) {
            return;
        }
        if (AdManager.getInstance().adShowing) {
            return;
        }
        if (AppPreferences.getInstance(InstallerApplication.getInstance()).getAdSwitch() <= 0) {
            return;
        }
        if (!NetworkUtils.isNetworkConnected(InstallerApplication.getInstance())) {
            return;
        }

        try {
            final String splashPath = CloudConfig.INSTANCE.getSplashPath();
            String jsonR = AppPreferences.getInstance(InstallerApplication.getInstance()).getSplashConfig();
            // The click URL is derived from the cloud splash path and the stored splash config
            // before any view is built, so the click listener uses the value from this moment.
            final String clickUrl = SplashUtils.getClickUrl(splashPath, jsonR);
            adsContainer.removeAllViews();
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            final ImageView splashView = new ImageView(this);
            lp.gravity = Gravity.CENTER;
            // Sizes are in dp; on a screen with density 2.0, 300 by 250 dp comes to about 600 by
            // 500 px.
            lp.width = ScreenUtils.dp2px(InstallerApplication.getInstance(),300.0F);
            lp.height = ScreenUtils.dp2px(InstallerApplication.getInstance(),250.0F);
            splashView.setScaleType(ImageView.ScaleType.FIT_XY);
            splashView.setLayoutParams(lp);
            ImageLoaderHelper.displayImage(appConfigKey, splashView, ImageLoaderHelper.defaultOptions, new ImageLoadListener() {
                @Override
                public void onStarted(String s, View view) {

                }

                @Override
                public void onComplete(String s, View view, Bitmap bitmap) {
                    adsContainer.addView(splashView);
                    adsLayout.setVisibility(View.VISIBLE);
                    adsShown = true;
                    adViewModel.onSplashAdShown();
                }

                @Override
                public void onFailed(String s, View view, LoadFailure failReason) {

                }

                @Override
                public void onCancelled(String s, View view) {

                }
            });
            splashView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    adViewModel.onSplashAdClicked();
                    // A bad or unresolvable click URL is logged instead of crashing the activity.
                    try {
                        Intent intent = LinkUtils.buildIntent(Uri.parse(clickUrl));
                        startActivity(intent);
                    }catch (Exception e) {
                        Log.e(TAG, e.getMessage());
                    }
                }
            });
        }catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新广告
     */
    public synchronized void loadAds() {
        Log.d(TAG, "loadAdsData()  isLoadAdData=" + isLoadingAds);
        if (isLoadingAds) {
            showInstallButtons();
            return;
        }
        isLoadingAds = true;
        if ("1.312.1.1".equals(AppPreferences.getInstance(this).getTagId())) {
            adDataTask = new AdDataTask(this);
            adDataTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        } else {
            adListLoadTask = new NativeAdListTask(this);
            adListLoadTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        }
    }

    /**
     * Holds the activity through a WeakReference so a pending task does not keep a finished
     * activity alive. It returns null, and so draws nothing, when the task is cancelled or the
     * activity is gone.
     */
    static class NativeAdListTask extends AsyncTask<Void, Void, List<ADDataModel>> {
        private WeakReference<GlobalPackageInstallerActivity> activityRef;

        NativeAdListTask(GlobalPackageInstallerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        protected List<ADDataModel> doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            GlobalPackageInstallerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            try {
                //默认显示广告,用于测试
                String jsonR = CloudConfig.INSTANCE.getAdLayoutJson();
                if (DebugConfig.isDebug) {
                    jsonR = "{\n  \"channel\": \"08-2-02\",\n  \"tn\": \"\",\n  \"layoutId\": \"GPscan2\",\n  \"useSecAd\": \"true\",\n  \"layoutVersionType\": \"stable_A\",\n  \"protect\": \"no\",\n  \"dataVersion\": \"02_\",\n  \"layoutFormat\": \"\",\n  \"data\": [\n    {\n      \"type\": \"001\",\n      \"template\": 10015,\n      \"data\": {\n        \"extra\": {\n          \"button\": \"\u5b89\u88c5\",\n          \"scanSeconds\": 6,\n          \"buttonOpen\": \"\u6253\u5f00\",\n          \"buttonOpenColor\": \"#2ea5e6\",\n          \"fontSize\": 12,\n          \"autoOpen\": false,\n          \"allowLocal\": \"true\",\n          \"buttonColor\": \"#2ea5e6\",\n          \"browserOpen\": false,\n          \"docid\": \"001-001-10001ins\",\n          \"source\": \"001\",\n          \"openType\": \"\",\n          \"autoDownload\": true,\n          \"position\": \"1\",\n          \"enableABTest\": true,\n          \"tagId\": \"1.312.4.1\",\n          \"region4icon\": \"IN\",\n          \"isOpen\": true,\n          \"template2placement\": [\n            {\n              \"template\": 10001,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_1\",\n                \"YOUR_PLACEMENT_ID_2\"\n              ]\n            },\n            {\n              \"template\": 10002,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_3\",\n                \"YOUR_PLACEMENT_ID_4\"\n              ]\n            },\n            {\n              \"template\": 10003,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_5\",\n                \"YOUR_PLACEMENT_ID_6\"\n              ]\n            },\n            {\n              \"template\": 10004,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_7\",\n                \"YOUR_PLACEMENT_ID_8\"\n              ]\n            },\n            {\n              \"template\": 10006,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_9\",\n                \"YOUR_PLACEMENT_ID_10\"\n              ]\n            },\n            {\n              \"template\": 10007,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_11\",\n                \"YOUR_PLACEMENT_ID_12\"\n              ]\n            },\n            {\n              \"template\": 10008,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_13\",\n                \"YOUR_PLACEMENT_ID_14\",\n                \"YOUR_PLACEMENT_ID_15\",\n                \"YOUR_PLACEMENT_ID_16\",\n                \"YOUR_PLACEMENT_ID_17\"\n              ]\n            },\n            {\n              \"template\": 10009,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_18\",\n                \"YOUR_PLACEMENT_ID_19\"\n              ]\n            }\n          ]\n        },\n        \"dataId\": \"001-001-1608728554419\",\n        \"template\": 10015,\n        \"statKey\": \"001-001-1608728554419\"\n      },\n      \"rowType\": \"item\",\n      \"weight\": 0\n    },\n    {\n      \"type\": \"005\",\n      \"template\": 0,\n      \"data\": {\n        \"dataId\": \"005-002-01\"\n      },\n      \"rowType\": \"item\"\n    }\n  ],\n  \"disPlayType\": 1,\n  \"MoreAppsDisplayMode\": 1,\n  \"isOverseaChannel\": true,\n  \"lang\": \"en_IN\"\n}{\n  \"channel\": \"08-2-02\",\n  \"tn\": \"\",\n  \"layoutId\": \"GPscan2\",\n  \"useSecAd\": \"true\",\n  \"layoutVersionType\": \"stable_A\",\n  \"protect\": \"no\",\n  \"dataVersion\": \"02_\",\n  \"layoutFormat\": \"\",\n  \"data\": [\n    {\n      \"type\": \"001\",\n      \"template\": 10015,\n      \"data\": {\n        \"extra\": {\n          \"button\": \"\u5b89\u88c5\",\n          \"scanSeconds\": 6,\n          \"buttonOpen\": \"\u6253\u5f00\",\n          \"buttonOpenColor\": \"#2ea5e6\",\n          \"fontSize\": 12,\n          \"autoOpen\": false,\n          \"allowLocal\": \"true\",\n          \"buttonColor\": \"#2ea5e6\",\n          \"browserOpen\": false,\n          \"docid\": \"001-001-10001ins\",\n          \"source\": \"001\",\n          \"openType\": \"\",\n          \"autoDownload\": true,\n          \"position\": \"1\",\n          \"enableABTest\": true,\n          \"tagId\": \"1.312.4.1\",\n          \"region4icon\": \"IN\",\n          \"isOpen\": true,\n          \"template2placement\": [\n            {\n              \"template\": 10001,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_1\",\n                \"YOUR_PLACEMENT_ID_2\"\n              ]\n            },\n            {\n              \"template\": 10002,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_3\",\n                \"YOUR_PLACEMENT_ID_4\"\n              ]\n            },\n            {\n              \"template\": 10003,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_5\",\n                \"YOUR_PLACEMENT_ID_6\"\n              ]\n            },\n            {\n              \"template\": 10004,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_7\",\n                \"YOUR_PLACEMENT_ID_8\"\n              ]\n            },\n            {\n              \"template\": 10006,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_9\",\n                \"YOUR_PLACEMENT_ID_10\"\n              ]\n            },\n            {\n              \"template\": 10007,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_11\",\n                \"YOUR_PLACEMENT_ID_12\"\n              ]\n            },\n            {\n              \"template\": 10008,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_13\",\n                \"YOUR_PLACEMENT_ID_14\",\n                \"YOUR_PLACEMENT_ID_15\",\n                \"YOUR_PLACEMENT_ID_16\",\n                \"YOUR_PLACEMENT_ID_17\"\n              ]\n            },\n            {\n              \"template\": 10009,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_18\",\n                \"YOUR_PLACEMENT_ID_19\"\n              ]\n            }\n          ]\n        },\n        \"dataId\": \"001-001-1608728554419\",\n        \"template\": 10015,\n        \"statKey\": \"001-001-1608728554419\"\n      },\n      \"rowType\": \"item\",\n      \"weight\": 0\n    },\n    {\n      \"type\": \"005\",\n      \"template\": 0,\n      \"data\": {\n        \"dataId\": \"005-002-01\"\n      },\n      \"rowType\": \"item\"\n    }\n  ],\n  \"disPlayType\": 1,\n  \"MoreAppsDisplayMode\": 1,\n  \"isOverseaChannel\": true,\n  \"lang\": \"en_IN\"\n}";
                }

                Log.d(TAG, "result=" + jsonR);

                // The tag id is checked again on the background thread, so a tag change after
                // loadAds means no models are built.
                if (!"1.312.4.1".equals(AppPreferences.getInstance(activity).getTagId())) {
                    Log.d(TAG, "tagId changed");
                    return null;
                }
                // Writes the static list that showAdList2 later indexes alongside adModels.
                nativeAdList = AdManager.getInstance().getNativeAdList("1.312.4.1");
                int len;
                if (nativeAdList == null || nativeAdList.size() == 0) {
                    Log.d(TAG, "adList is null now");
                    return null;
                }
                len = nativeAdList.size();
                Log.d(TAG, " adList.size()" + len);
                // Builds one model per native ad from the same layout JSON. Each model writes its
                // display type and more-apps mode to preferences, so the last model's values win.
                for (int i1=0;i1<len;i1++) {
                    INativeAd ina = nativeAdList.get(i1);
                    ADDataModel adDataModel = ADDataModel.create(new JSONObject(jsonR), ina);
                    if (adDataModel != null) {
                        int displayType = adDataModel.getDisPlayType();
                        AppPreferences.getInstance(activity.getApplicationContext()).setDisplayType(displayType);
                        int moreAppsDisplayMode = adDataModel.getMoreAppsDisplayMode();
                        if (AppPreferences.getInstance(activity.getApplicationContext()).getMoreAppsDisplayMode() != moreAppsDisplayMode) {
                            AppPreferences.getInstance(activity.getApplicationContext()).setMoreAppsDisplayMode(moreAppsDisplayMode);
                        }

                        activity.adModels.add(adDataModel);
                    }
                }
                return activity.adModels;
            } catch (Exception e) {
                Log.d(TAG, "ADS JSON ERROR:", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(List<ADDataModel> adDataModels) {
            super.onPostExecute(adDataModels);
            GlobalPackageInstallerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (activity.isVirus) {
                return;
            }
            activity.showAdList2();

            if (!activity.isScanning) {
                activity.showInstallButtons();
            }
        }
    }

    static class AdDataTask extends AsyncTask<Void, Void, ADDataModel> {
        private WeakReference<GlobalPackageInstallerActivity> activityRef;

        AdDataTask(GlobalPackageInstallerActivity activity) {
            activityRef = new WeakReference<>(activity);
        }
        @Override
        protected ADDataModel doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            GlobalPackageInstallerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            try {
                String jsonR = CloudConfig.INSTANCE.getAdLayoutJson();
                //默认显示广告,用于测试
                if (DebugConfig.isDebug) {
                    jsonR = "{\n  \"channel\": \"08-2-02\",\n  \"tn\": \"\",\n  \"layoutId\": \"GPscan2\",\n  \"useSecAd\": \"true\",\n  \"layoutVersionType\": \"stable_A\",\n  \"protect\": \"no\",\n  \"dataVersion\": \"02_\",\n  \"layoutFormat\": \"\",\n  \"data\": [\n    {\n      \"type\": \"001\",\n      \"template\": 10005,\n      \"data\": {\n        \"extra\": {\n          \"button\": \"\u5b89\u88c5\",\n          \"scanSeconds\": 6,\n          \"buttonOpen\": \"\u6253\u5f00\",\n          \"buttonOpenColor\": \"#2ea5e6\",\n          \"fontSize\": 12,\n          \"autoOpen\": false,\n          \"allowLocal\": \"true\",\n          \"buttonColor\": \"#2ea5e6\",\n          \"browserOpen\": false,\n          \"tagId\": \"1.312.1.1\",\n          \"region4icon\": \"BesidesIN\",\n          \"isOpen\": true,\n          \"enableABTest\": true,\n          \"template2placement\": [\n            {\n              \"template\": 10007,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_11\",\n                \"YOUR_PLACEMENT_ID_12\"\n              ]\n            },\n            {\n              \"template\": 10008,\n              \"placement\": [\n                \"YOUR_PLACEMENT_ID_13\",\n                \"YOUR_PLACEMENT_ID_14\",\n                \"YOUR_PLACEMENT_ID_15\",\n                \"YOUR_PLACEMENT_ID_16\",\n                \"YOUR_PLACEMENT_ID_17\"\n              ]\n            }\n          ]\n        },\n        \"dataId\": \"001-001-1548831560803\",\n        \"template\": 10005,\n        \"statKey\": \"001-001-1548831560803\"\n      },\n      \"rowType\": \"item\",\n      \"weight\": 0,\n      \"template_backup\": 10001\n    }\n  ],\n  \"disPlayType\": 1,\n  \"MoreAppsDisplayMode\": 1,\n  \"isOverseaChannel\": true,\n  \"lang\": \"en_IN\"\n}";
                }
                Log.d(TAG, "result=" + jsonR);

                if (!"1.312.1.1".equals(AppPreferences.getInstance(activity).getTagId())) {
                    Log.d(TAG, "tagId changed");
                    return null;
                }
                // Writes the static currentNativeAd that showAds2 attaches its views to.
                currentNativeAd = AdManager.getInstance().getNativeAd("1.312.1.1");
                if (currentNativeAd == null) {
                    Log.d(TAG, "adData is null now");
                    return null;
                }
                activity.adDataModel = ADDataModel.create(new JSONObject(jsonR), currentNativeAd);
                // Display type and more-apps mode are saved to preferences here, so they take
                // effect on the next launch's initData.
                int displayType = activity.adDataModel.getDisPlayType();
                AppPreferences.getInstance(activity.getApplicationContext()).setDisplayType(displayType);
                int moreAppsDisplayMode = activity.adDataModel.getMoreAppsDisplayMode();
                if (AppPreferences.getInstance(activity.getApplicationContext()).getMoreAppsDisplayMode() != moreAppsDisplayMode) {
                    AppPreferences.getInstance(activity.getApplicationContext()).setMoreAppsDisplayMode(moreAppsDisplayMode);
                }
                return activity.adDataModel;
            } catch (Exception e) {
                Log.d(TAG, "ADS JSON ERROR:", e);
                return null;
            }
        }

        @Override
        protected void onPostExecute(ADDataModel dataModel) {
            super.onPostExecute(dataModel);
            GlobalPackageInstallerActivity activity = activityRef.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return;
            }
            if (activity.isVirus) {
                return;
            }
            activity.showAds2();

            if (!activity.isScanning) {
                activity.showInstallButtons();
            }
        }
    }

    /**
     * Advertisements with template 10014 are given the app label first. When createAndAttachView
     * reports true in its first value, the ad counts as shown with no extra view. Otherwise a view
     * from createAndAttachView or createView replaces the whole container. With several
     * advertisements, only the last such view remains, while each shown one is still reported
     * after 50 ms.
     */
    private void showAds2() {
        if (adsShown) {
            return;
        }
        Log.d(TAG, "showAds");
        if (adDataModel != null && adDataModel.getAdvertisements().size() > 0) {
            int len = adDataModel.getAdvertisements().size();
            Log.d(TAG, "showAds len=" + len);
            if (adsContainer.getChildCount() > 0) {
                return;
            }
            int i=0;
            for (i = 0; i < len; i++) {
                Advertisement advertisement = adDataModel.getAdvertisements().get(i);
                if(advertisement.getTemplate() == 10014){
                    advertisement.setAppName(appLabel);
                }
                Pair<Boolean, View> adPair = advertisement.createAndAttachView(currentNativeAd, adsContainer);
                View adView = null;
                boolean show = false;
                if (adPair != null) {
                    show = adPair.first;
                    adView = adPair.second;
                }
                Log.d(TAG, "showAds() adview: " + adView);
                if (adView == null && !show) {
                    adView = advertisement.createView(this, adsLayout);
                    Log.d(TAG, "showAds() create adview by old: " + adView);
                }
                if (adView != null && !show) {
                    adsContainer.removeAllViews();
                    adsContainer.addView(adView);
                    adsLayout.setVisibility(View.VISIBLE);
                }
                if (adView != null || show) {
                    templateUsing = advertisement.getTemplateUsing();
                    adSource = advertisement.getSource();
                    animHelper.showWithAnim(adsLayout);
                    adsContainer.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Log.d(TAG, "showAD=" + advertisement.getSource() + "," + templateUsing + "," + SystemUtils.getRegion());
                            ReportHelper.trackAdShow(advertisement.getSource(), advertisement.getFormatType(), installerPackageName);
                        }
                    }, 50);
                }
            }
            adsShown = true;
        }
    }

    /**
     * Marks the virus state so autoCloseIfIdle leaves the page open, hides the install buttons and
     * every other root child, and then puts BlackListFragment into the fragment container with the
     * "virusDesc" and "virusTitle" arguments.
     */
    private void showVirusFragment(String desc, String title, int type) {
        pageState = pageStateVirus;
        dealLayout.setVisibility(View.GONE);
        hideOtherViews();
        BlackListFragment virusFragment = new BlackListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("virusDesc", desc);
        bundle.putString("virusTitle", title);
        virusFragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().m();
        ft.o(R.id.fl_fragment_container, virusFragment);
        ft.i();
        reportVirusPageOpened(type);
    }

    /**
     * Sets isXSpaceApp before the label changes, so the next ok click opens the app in XSpace.
     */
    private void showXSpaceButton() {
        isXSpaceApp = true;
        okButton.setText(R.string.xspace_app);
        showOkButton();
    }

    /**
     * Like showVirusFragment but for a scan-engine verdict: it shows VirusDescFragment with only
     * "virusDesc" and sets the blocked state.
     */
    private void showBlockFragment(String desc) {
        pageState = pageStateBlocked;
        dealLayout.setVisibility(View.GONE);
        hideOtherViews();
        VirusDescFragment fragment = new VirusDescFragment();
        Bundle bundle = new Bundle();
        bundle.putString("virusDesc", desc);
        fragment.setArguments(bundle);
        FragmentTransaction ft = getSupportFragmentManager().m();
        ft.o(R.id.fl_fragment_container, fragment);
        ft.i();
        reportVirusPageShown();
    }

    /**
     * Only direct children of the root are hidden. The fragment container therefore has to be a
     * direct child of the root to stay visible.
     */
    private void hideOtherViews() {
        ViewGroup rootView = (ViewGroup) contentView;
        View fragmentContainer = findViewById(R.id.fl_fragment_container);
        fragmentContainer.setVisibility(View.VISIBLE);
        for (int i = 0; i < rootView.getChildCount(); i++) {
            if (rootView.getChildAt(i).getId() != R.id.fl_fragment_container) {
                rootView.getChildAt(i).setVisibility(View.GONE);
            }
        }
    }

    /**
     * pageState is set before the finishing check, so even an early return leaves the activity
     * outside the idle state. An empty label is passed as "".
     */
    private void showGrabFragment() {
        pageState = pageStateAdLoaded;
        if (isDestroyed() || isFinishing()) {
            return;
        }
        PageStateTracker.onGrabShown();

        String adDesc = !TextUtils.isEmpty(appLabel) ? appLabel : "";
        Fragment grabFragment = GrabFragment.Companion.newInstance(packageName, adDesc);
        getSupportFragmentManager().m().b(R.id.grabLayout, grabFragment).i();
        isGrabShown = true;
    }

    /**
     * The XSpace label is considered only when XSpace is not restricted and the current XSpace
     * user id is 0. After XSpaceCheckTask has finished, the cached results are used; before that,
     * the same checks are queried directly. If neither the XSpace nor the market condition holds,
     * the ok button keeps its current text and visibility.
     */
    private void updateOkButtonText() {
        if (!SystemUtils.isXSpaceRestricted() && (XSpaceUserHandleCompat.getUserId(this) == 0)) {
            // ok button name and action for xspace
            if (xSpaceChecked ? isXSpaceWhitelisted :
                    (XSpaceUserHandleCompat.isAppInXSpaceWhiltList(context, packageName) &&
                            !XSpaceUserHandleCompat.isAppInXSpace(context, packageName))) {
                showXSpaceButton();
                return;
            }
        }
        // ok button name for more apps
        if (xSpaceChecked ? isMarketSupported : MarketUtils.isMarketSupported(context)) {
            okButton.setText(R.string.upper_moreapps);
            showOkButton();
        }
    }

    /**
     * Does nothing if the grab page or a fragment page is already showing. Otherwise it turns the
     * cancel button into "launch" (canOpenApp makes onClick launch instead of uninstall) and
     * re-enables the ok button. With ads enabled, the install buttons appear through loadAds:
     * directly if an ad task is already running, or from the task's onPostExecute once scanning is
     * over.
     */
    private void showScanSafe() {
        pageState = pageStateIdle;
        if (isGrabShown) {
            return;
        }
        if (findViewById(R.id.fl_fragment_container).getVisibility() == View.VISIBLE) {
            return;
        }

        showCancelButton();
        canOpenApp = true;
        okButton.setOnClickListener(this);
        okButton.setEnabled(true);
        confirmQuestionView.setText(R.string.scan_safe);
        if (defaultIcon != null) {
            animHelper.showWithAnim(confirmIconView);
            confirmIconView.setVisibility(View.VISIBLE);
            confirmIconView.setImageDrawable(defaultIcon);
            appInfoLayout.setBackground(getDrawable(R.drawable.bg_security_mark));
        }
        cancelButton.setText(R.string.launch);
        okButton.setText(R.string.moreapp);
        if (AppPreferences.getInstance(this).getAdSwitch() > 0) {
            loadAds();
        } else {
            dealLayout.setVisibility(View.VISIBLE);
            infoIcon.setVisibility(View.VISIBLE);
            updateOkButtonText();
        }

        reportPiEvent("piInstallComplete");
    }

    /**
     * Confirming only acts if the scan is still running: it hides the scan layout, shows the safe
     * view first and then cancels the scan task. The "cancel" click is reported whichever branch
     * runs.
     */
    private void showStopScanDialog() {
        new miuix.appcompat.app.l_2.b_2(this)
                .f(getString(R.string.dialog_title_stop_scan)).h(getString(R.string.no), null)
                .k(getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (isScanning) {
                            isScanning = false;
                            scanLayout.setVisibility(View.GONE);
                            showScanSafe();
                            if (scanTask != null) {
                                scanTask.cancel(true);
                            }
                        }
                        reportPiEvent("piScanning", "cancel");
                    }
                }).c(false).a().show();
    }

    /**
     * Runs the XSpace check in parallel with the scan. The scan starts only when a source
     * directory is available, so otherwise isScanning stays true.
     */
    private void startBlockCheck() {
        xSpaceCheckTask = new XSpaceCheckTask(this);
        xSpaceCheckTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
        if (packageInfo != null && packageInfo.applicationInfo != null) {
            startScanTask(packageInfo.applicationInfo.sourceDir);
        }
    }

    /**
     * Public hook that uninstalls the target; the activity then finishes through
     * packageDeleteObserver.
     */
    public void onUninstallClicked() {
        uninstallVirusApp();
    }

    public void onCloseClicked() {
        finish();
    }

    /**
     * Returns "unknown" when the intent carried no installer package.
     */
    public String getInstallerPackageName() {
        return installerPackageName;
    }

    public String getTargetPackageName() {
        return packageName;
    }

    public Drawable getAppIcon() {
        return appIcon;
    }

    public String getAppLabel() {
        return appLabel;
    }

    /**
     * Returns "" when there is no PackageInfo, so callers can format it without a null check.
     */
    public String getVersionName() {
        return packageInfo == null ? "" : packageInfo.versionName;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 200) {
            if (resultCode == -1) {
                ReportHelper.trackPrivacyResult("PRIVACY_POSITIVE");
                startPermissionCheck();
                AdManager.getInstance().preloadAd(this, "10002");
                ConsentHelper.onConsentGranted(this);
                if (!SystemUtils.isNetworkAllowed(this)) {
                    AppPreferences.getInstance(this).setConfigSyncPending(true);
                } else {
                    AppPreferences.getInstance(this).setConfigSyncPending(false);
                    RemoteConfigHelper.syncConfig(null);
                }
            } else if (resultCode == 0) {
                ReportHelper.trackPrivacyResult("PRIVACY_NEGATIVE");
                finish();
            }
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        WindowHelper.getInstance().onAttached();
    }

    /**
     * Tries the app-manager detail action only when something resolves for it. The standard
     * application details settings are the fallback when nothing resolves or starting it throws
     * ActivityNotFoundException.
     */
    public void openAppManager() {
        if (hasActivity(this, "miui.intent.action.APP_MANAGER_APPLICATION_DETAIL")) {
            Intent intent = new Intent("miui.intent.action.APP_MANAGER_APPLICATION_DETAIL");
            intent.putExtra("package_name", packageName);
            intent.putExtra("enter_way", "00003");
            try {
                startActivity(intent);
                return;
            } catch (ActivityNotFoundException e) {
            }
        }
        openAppDetailSettings();
    }

    /**
     * Builds a "package:" URI from the app's package name for the platform details screen.
     */
    private void openAppDetailSettings() {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", applicationInfo.packageName, null);
        intent.setData(uri);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if (isScanning) {
            return;
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_settings) {
            openSettings();
            return;
        } else if (id == R.id.ok_button) {
            if (isXSpaceApp) {
                IntentHelper.openInXSpace(context, packageName);
            } else {
                IntentHelper.openMoreApps(context);
                ReportHelper.trackMoreAppsClick(adSource);
                reportPiEvent("piInstallComplete", "more");
            }
            finish();
            return;
        } else if (id == R.id.cancel_button) {
            if (isScanning) {
                showStopScanDialog();
                return;
            } else if (canOpenApp) {
                launchApp();
                reportPiEvent("piInstallComplete", "open");
                ReportHelper.trackOpenClick(adSource);
            } else {
                uninstallVirusApp();
                return;
            }
            finish();
            return;
        } else if (id == R.id.iv_info_install) {
            openAppManager();
            return;
        }
    }
    /**
     * Passes the installer package on to SettingsActivity.
     */
    public void openSettings() {
        Intent intent = new Intent(this, SettingsActivity.class);
        intent.putExtra("installerPkgName", installerPackageName);
        startActivity(intent);
    }

    /**
     * Launches the target app and reports the click together with the block and virus flags.
     */
    public void onOpenItemClick(int type) {
        launchApp();
        ReportHelper.trackResultClick("open_it_click", getTargetPackageName(), isBlockAllowed, isVirus, type);
    }

    /**
     * Uninstalls the target and opens the deep link that the config callback stored. The deep link
     * stays null when the config had no app entry.
     */
    public void onGoToMiPicksClick(int type) {
        uninstallVirusApp();
        MarketUtils.openDeepLink(context, deepLink);
        ReportHelper.trackResultClick("go_to_mipicks", getTargetPackageName(), isBlockAllowed, isVirus, type);
    }

    /**
     * Finishes the activity when a close-system-dialogs broadcast carries the reason "homekey";
     * other reasons are ignored.
     */
    private final BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        private final String homeKeyValue = "homekey";
        private final String reasonKey = "reason";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (TextUtils.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS, action) &&
                        TextUtils.equals(intent.getStringExtra(reasonKey), homeKeyValue)) {
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        if (packageInfo == null) {
            return;
        }
        if (DeviceUtils.shouldPreloadAd()) {
            AdManager.getInstance().preloadAd(this, "10002");
        }
        initViews();
        observeAdState();
        BlockConfigHelper.refreshConfig();
        adViewModel.init();
        adViewModel.start();
        AdManager.getInstance().setAdLoadListener(adLoadListener);
        checkPrivacyPermission();
        checkAdSwitch();
        clearAdCacheIfNeeded();

        IntentFilter homeFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        ReceiverUtils.registerReceiver(InstallerApplication.getInstance(), homeKeyReceiver, homeFilter);
        EventTracker.reportLaunch("application_launch", getTargetPackageName(), installerPackageName);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ContextCompat.unregisterReceiverSafely(this, homeKeyReceiver);

        if (adDataModel != null && adDataModel.getAdvertisements().size() > 0) {
            for(int m=0;m<adDataModel.getAdvertisements().size();m++) {
                Advertisement adk = adDataModel.getAdvertisements().get(m);
                if(adk instanceof GlobalAdvertisement){
                    ((GlobalAdvertisement)adk).unRegisterView();
                }
            }
        }

        if (xSpaceCheckTask != null) {
            xSpaceCheckTask.cancel(true);
        }
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        if (adDataTask != null) {
            adDataTask.cancel(true);
        }
        if (adListLoadTask != null) {
            adListLoadTask.cancel(true);
        }

        currentNativeAd = null;
        AdManager.getInstance().setAdLoadListener(null);
        AdManager.getInstance().setPackageName(null);
        AdManager.getInstance().setAdRequested(false);

        System.exit(0);
    }

    /**
     * Runs the XSpace and market checks off the main thread and stores the results on the activity
     * for updateOkButtonText. Here the XSpace result also requires isSupportXSpace.
     */
    static class XSpaceCheckTask extends AsyncTask<Void, Void, Void> {
        private WeakReference<GlobalPackageInstallerActivity> reference;

        XSpaceCheckTask(GlobalPackageInstallerActivity activity) {
            reference = new WeakReference<>(activity);
        }

        @Override
        protected Void doInBackground(Void... voids) {
            if (isCancelled()) {
                return null;
            }
            GlobalPackageInstallerActivity activity = reference.get();
            if (activity == null || activity.isFinishing() || activity.isDestroyed()) {
                return null;
            }
            activity.isXSpaceWhitelisted = XSpaceUserHandleCompat.isAppInXSpaceWhiltList(activity.getApplicationContext(), activity.packageName)
                    && !XSpaceUserHandleCompat.isAppInXSpace(activity.getApplicationContext(), activity.packageName)
                    && XSpaceUserHandleCompat.isSupportXSpace();
            activity.isMarketSupported = MarketUtils.isMarketSupported(activity.getApplicationContext());
            activity.xSpaceChecked = true;
            return null;
        }
    }

    // loads ads once they are available, unless ads are disabled or the app is a virus
    private AdManager.AdLoadListener adLoadListener = new AdManager.AdLoadListener() {
        // The ad switch must be above 0; a switch that has never been fetched is still negative
        // and counts as off.
        @Override
        public void onAdLoaded() {
            Log.d(TAG, "onAdLoaded mDisplayType:" + displayType + ", mIsVirus:" + isVirus);
            if (AppPreferences.getInstance(context).getAdSwitch() > 0) {
                if (displayType != 2 && !isVirus) {
                    loadAds();
                }
            }
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        if (adViewModel != null) {
            adViewModel.stop();
        }
    }

    /**
     * A BlackListBeanItem always counts as a virus; any other non-null result is judged by
     * ScanResultHelper, and a null result leaves isVirus false. A clean result with blocking
     * allowed shows the grab page only when online and the source is permitted, and otherwise
     * shows nothing more. A clean result without blocking goes to the scan-safe view. Block status
     * is tracked only when blocking was allowed, with virusType 1 when the grab page was shown and
     * -1 otherwise.
     */
    public void onScanResult(Object result, String resultType, long duration) {
        reportPiEventWithDuration("piScanning", duration);
        animHelper.hideWithAnim(scanLayout);
        int virusType = -1;
        if (result instanceof BlackListBeanItem) {
            isVirus = true;
        } else if (result != null) {
            isVirus = ScanResultHelper.isVirus(result);
        }
        if (isVirus) {
            if (result instanceof BlackListBeanItem) {
                BlackListBeanItem blackListBeanItem = (BlackListBeanItem) result;
                showVirusFragment(blackListBeanItem.getMDescription(),
                        blackListBeanItem.getTitle(),
                        blackListBeanItem.getMType());
            } else {
                showBlockFragment(ScanResultHelper.getVirusDescription(result));
            }
        } else {
            if (isBlockAllowed) {
                if (NetworkUtils.isNetworkConnected(this)) {
                    if (SourceUtils.isSourcePermitted(installerPackageName)) {
                        showGrabFragment();
                        virusType = 1;
                    }
                }
            } else {
                dealLayout.setVisibility(View.INVISIBLE);
                showScanSafe();
            }
        }

        ReportHelper.trackScanResult(getTargetPackageName(), isVirus);
        if (isBlockAllowed) {
            ReportHelper.trackBlockStatus("block_status", packageName, packageInfo.versionCode, installerPackageName, blockStatus, initConfig, virusType);
        }
    }
}
