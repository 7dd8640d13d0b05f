/*
 * Initializes the Google Mobile Ads SDK at most once per process and tells the mediation layer
 * which adapter class serves each channel code. initializeNetwork sets an atomic flag before
 * anything else, so only the first call can initialize. Before MobileAds.initialize runs,
 * initTestConfig applies test settings. In test mode it reads debug system properties to record a
 * media type and whether a device hash came from them. It also pushes any test device IDs into the
 * SDK's request configuration. Those recorded values are read back through getFtCType and
 * isSystemPropTest, and a host list given to setTestDeviceHashList takes effect only if set before
 * the first initializeNetwork call.
 */
package com.xiaomi.mobileads.admob;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;

import com.miui.global.packageinstaller.R;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.xiaomi.miglobaladsdk.loader.BaseAdapterConfiguration;
import com.xiaomi.miglobaladsdk.report.SdkVersionBean;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * <p>
 * Class providing Network SDK initialization, such as the {@link #initializeNetwork(Context, Map)} method.
 * </p>
 */
public class AdmobAdapterConfiguration extends BaseAdapterConfiguration {

    public static final String FT_CTYPE = "ft_ctype";

    /**
     * sIsInitialized records whether we have fired off an attempt to initialize the Google Mobile Ads SDK.
     */
    private final static AtomicBoolean sIsInitialized = new AtomicBoolean(false);

    private static final String TAG = "AdmobAdapterConfiguration";

    /**
     * adapterMap其中key是广告渠道缩写, value是对应适配器实现类名
     */
    private static final HashMap<String, String> adapterMap = new HashMap<>();

    /**
     * 以下常量定义了需要从系统中读取到的属性, 用来开启测试模式
     */
    private static final String PROP_MEDIA_TYPE = "debug.mad.abtype";
    private static final String PROP_DEVICE_HASH = "debug.mad.abhash";

    /**
     * sFtCType记录测试模式下从系统属性读取的媒体类型
     */
    private static volatile String sFtCType = null;

    /**
     * TEST_DEVICE_LIST_LOCK测试设备锁, 用来和List<String> sTestDeviceHashList形成同步控制, 在多线程情况下控制处理一致
     */
    private static final Object TEST_DEVICE_LIST_LOCK = new Object();

    /**
     * sTestDeviceHashList测试设备List
     */
    private static List<String> sTestDeviceHashList = null;

    /**
     * sCurrentIsSystemPropTestMode是否是系统测试属性
     */
    private static volatile boolean sCurrentIsSystemPropTestMode = false;

    static {
        // "ab" and "abnb" both resolve to the native adapter.
        adapterMap.put("ab", AdmobNativeAdapter.class.getName());
        adapterMap.put("abnb", AdmobNativeAdapter.class.getName());
        adapterMap.put("abb", AdmobBannerAdapter.class.getName());
        adapterMap.put("abi", AdmobInterstitialAdapter.class.getName());
        adapterMap.put("abr", AdmobRewardedVideoAdapter.class.getName());
        adapterMap.put("abo", AdmobAppOpenAdapter.class.getName());
    }

    /**
     * 获取测试模式下的媒体类型
     *
     * @return 媒体类型
     */
    static String getFtCType() {
        return sFtCType;
    }

    /**
     * The list reference is read under the lock, but it is changed after the lock is released. If
     * a host list was set, the property hash is appended to that same list object. Otherwise a new
     * one-element list is used for this call only and is never stored in sTestDeviceHashList.
     */
    private void initTestConfig(final Map<String, Object> configuration) {
        // 多线程中控制对list集合的获取
        List<String> testDeviceHashList;
        synchronized (TEST_DEVICE_LIST_LOCK) {
            testDeviceHashList = sTestDeviceHashList;
        }

        if (isTestMode(configuration)) {
            // 从系统属性读取测试媒体类型
            sFtCType = getProp(PROP_MEDIA_TYPE);
            String deviceHash = getProp(PROP_DEVICE_HASH);
            if (!TextUtils.isEmpty(deviceHash)) {
                sCurrentIsSystemPropTestMode = true;
                if (testDeviceHashList == null) {
                    testDeviceHashList = new ArrayList<>(1);
                }
                // The contains check keeps the hash from being added twice when it is already in
                // the host's list.
                if (!testDeviceHashList.contains(deviceHash)) {
                    Logger.d(TAG, "Admob add test device:" + deviceHash);
                    testDeviceHashList.add(deviceHash);
                }
            }
            Logger.d(TAG, "Admob sdk version:" + MobileAds.getVersion());
        }

        // 设置测试数据
        if (testDeviceHashList != null && !testDeviceHashList.isEmpty()) {
            RequestConfiguration requestConfiguration = new RequestConfiguration.Builder()
                    .setTestDeviceIds(testDeviceHashList).build();
            MobileAds.setRequestConfiguration(requestConfiguration);
        }
    }

    final static boolean isSystemPropTest() {
        return sCurrentIsSystemPropTestMode;
    }

    public static void setTestDeviceHashList(List<String> hashList) {
        synchronized (TEST_DEVICE_LIST_LOCK) {
            sTestDeviceHashList = hashList;
        }
    }

    /**
     * 获取广告渠道与对应实现类的映射
     *
     * @return 映射map
     */
    @Override
    public Map<String, String> getAdapterMap() {
        Logger.i(TAG, "AdAdapter: " + adapterMap.toString());
        // Returns the shared static map itself, so changes made by a caller affect every later
        // lookup.
        return adapterMap;
    }

    public String getSdkAbbreviationCode() {
        return "ab";
    }

    /**
     * 获取各渠道的sdk和适配器版本
     *
     * @param context 上下文对象
     * @return sdk版本信息对象
     */
    public SdkVersionBean getSdkVersionAndAdapterVersion(Context context) {
        // Combines the SDK version reported at runtime with the SDK and adapter versions stored as
        // string resources.
        String sdkVersion = MobileAds.getVersion().toString();
        String sdkVersionUnity = getVersionOrDefault(context, R.string.version_ab_sdk);
        String adapterVersion = getVersionOrDefault(context, R.string.version_ab_adapter);
        return new SdkVersionBean(sdkVersionUnity, adapterVersion, sdkVersion);
    }

    /**
     * 初始化Admob sdk, 通过sIsInitialized保证只初始化一次
     *
     * @param context       上下文对象
     * @param configuration 额外的配置信息
     */
    @Override
    public void initializeNetwork(final Context context, final Map<String, Object> configuration) {
        if (null == context) {
            Logger.e(TAG, "context is null");
            return;
        }
        // AtomicBoolean sIsInitialized用来保证只会初始化一次
        try {
            // getAndSet flips the flag before the process check. A first call that fails the check
            // still marks the SDK as initialized, and later calls do nothing.
            if (!sIsInitialized.getAndSet(true)) {
                if (isDefaultProcess(context) || !isOnlyMainProcess()) {
                    Logger.i(TAG, "init Admob sdk");
                    // A failure while applying test settings is logged and does not stop SDK
                    // initialization.
                    try {
                        initTestConfig(configuration);
                    } catch (Exception e) {
                        Logger.w(TAG, "init test config failed", e);
                    }
                    // The application context is passed so the SDK holds no reference to an
                    // activity.
                    MobileAds.initialize(context.getApplicationContext(), new OnInitializationCompleteListener() {
                        @Override
                        public void onInitializationComplete(InitializationStatus initializationStatus) {
                            Logger.i(TAG, "Admob Init Status: " + initializationStatus);
                        }
                    });
                }
            }
        } catch (Exception e) {
            Logger.e(TAG, "initialize error", e);
        }
    }
}
