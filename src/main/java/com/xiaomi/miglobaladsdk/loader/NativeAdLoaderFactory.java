/*
 * Turns server style items into NativeAdLoader instances backed by adapters created by reflection.
 * A lazily created singleton keeps a name-to-class-name registry, filled through registerAdapter.
 * createNativeAd derives the registry key from the style item's type, applies the closed and
 * limited-ad-tracking checks, instantiates the registered class and wraps it in a loader.
 * createAdsenseAd skips the registry and wraps a caller-named class directly. Failures are logged
 * and yield null instead of an exception.
 */
package com.xiaomi.miglobaladsdk.loader;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.internal.remote.RemoteQueryState;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import com.xiaomi.utils.Logger;

import java.lang.reflect.Constructor;
import java.util.HashMap;
import java.util.Map;

public class NativeAdLoaderFactory {

    /**
     * Adapter name to class name; entries are added or replaced by registerAdapter and read by
     * createNativeAd and getAdapterClass.
     */
    private final Map<String, String> adapterClassMap = new HashMap<>();

    private static volatile NativeAdLoaderFactory instance;


    private NativeAdLoaderFactory() {
    }

    /**
     * Factory method to get NativeAdLoaderFactory
     *
     * @return factory instance
     */
    public static NativeAdLoaderFactory getInstance() {
        // Double-checked locking: volatile on instance makes the unsynchronized first check see a
        // fully constructed object, and the second check inside the lock stops two threads from
        // each constructing one.
        if (instance == null) {
            synchronized (NativeAdLoaderFactory.class) {
                if (instance == null) {
                    instance = new NativeAdLoaderFactory();
                }
            }
        }
        return instance;
    }

    /**
     * @param context content
     * @param bean    info from server
     * @return 由adapter创建的对象
     */
    public Object createNativeAd(Context context, StyleItem bean) {
        Object adViewObj = null;
        if (context == null || bean == null || TextUtils.isEmpty(bean.type)) {
            Logger.w("NativeAdLoaderFactory", "context or bean or bean.name is null");
            return adViewObj;
        }
        try {
            // The adapter key is the first underscore-separated segment, lowercased: a type of
            // "FB_native" gives "fb". A type made only of underscores, such as "__", splits to an
            // empty array and is rejected below.
            String[] tempName = bean.type.split("_");
            if (tempName.length == 0) {
                Logger.i("NativeAdLoaderFactory", "config type: " + bean.type + " ,has error");
                return adViewObj;
            }

            String adapterName = tempName[0].toLowerCase();
            String placementId = String.valueOf(bean.placementId);
            String bucketId = bean.bucketId;
            String type = bean.type;
            int timeOut = bean.timeoutMillis;
            boolean isClosed = bean.isClosed;

            if (isClosed) {
                Logger.w("NativeAdLoaderFactory", "cloud server isClosed = true");
                return adViewObj;
            }

            // Under limited ad tracking with RemoteQueryState at 1, only types containing "mi"
            // anywhere in the full type string get through.
            if (AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
                if (1 == RemoteQueryState.getState()) {
                    if (!bean.type.contains("mi")) {
                        Logger.w("NativeAdLoaderFactory", "google LimitAd");
                        return adViewObj;
                    }
                }
            }

            NativeAdAdapter mainNativeAd = null;
            if (adapterClassMap.containsKey(adapterName)) {
                Logger.i("NativeAdLoaderFactory",
                        "create NativeAdapter: " + type + " [ adapterName: " + adapterName + "]");
                String className = adapterClassMap.get(adapterName);
                // A registered class that is not a NativeAdAdapter raises ClassCastException here,
                // which the outer catch logs before null is returned.
                mainNativeAd = (NativeAdAdapter) newAdapterInstance(className);
            } else {
                Logger.e("NativeAdLoaderFactory", "unmatched native ad type: " + type);
            }
            if (mainNativeAd != null) {
                adViewObj = new NativeAdLoader(context, bean.tagId, type, placementId, timeOut, mainNativeAd);
            }
        } catch (Exception e) {
            Logger.e("NativeAdLoaderFactory", e.toString());
        }
        return adViewObj;
    }

    /**
     * @param context     content
     * @param placementId 广告id
     * @return 由adapter创建的对象
     */
    public NativeAdLoader createAdsenseAd(Context context, String placementId, String className) {
        NativeAdLoader adViewObj = null;
        try {
            NativeAdAdapter mainNativeAd = (NativeAdAdapter) newAdapterInstance(className);
            if (mainNativeAd != null) {
                // Passes placementId in the position where createNativeAd passes the tag id, along
                // with a fixed "adsense" type, a null placement slot and an 8000 ms timeout.
                adViewObj = new NativeAdLoader(context, placementId, "adsense", null, 8000,
                        mainNativeAd);
            }
        } catch (Exception e) {
            Logger.e("NativeAdLoaderFactory", e.toString());
        }
        return adViewObj;
    }

    /**
     * @param adapterClass 类名
     * @return 创建出来的对象
     */
    public static Object newAdapterInstance(String adapterClass) {
        // Needs a public no-argument constructor; a missing class, a missing constructor or a
        // constructor that throws is logged and yields null.
        Object adapterObj = null;
        try {
            @SuppressWarnings("unchecked")
            Class<Object> adapterClazz = (Class<Object>) Class.forName(adapterClass);
            Constructor<Object> adapterMethod = adapterClazz.getConstructor(new Class<?>[]{});
            adapterObj = adapterMethod.newInstance(new Object[]{});
        } catch (Exception e) {
            Logger.e("NativeAdLoaderFactory", e.toString());
        }
        return adapterObj;
    }

    /**
     * Register adapter
     *
     * @param adapterName      适配器名
     * @param adapterClassName 类名
     * @return 布尔值
     */
    /** The adapter class registered under a name, or null. */
    public String getAdapterClass(String adapterName) {
        return adapterClassMap.get(adapterName);
    }

    /**
     * Always returns true; registering a name again replaces its previous class name.
     */
    public boolean registerAdapter(String adapterName, String adapterClassName) {
        adapterClassMap.put(adapterName, adapterClassName);
        return true;
    }
}
