/*
 * Bridges the mediation SDK's native-ad adapter contract to myTarget native and native-banner ads.
 * loadNativeAd reads the mediation extras into outer fields (context, placement id, advertising
 * id, bid payload), sets myTarget consent, then takes one of four paths: a single NativeAd, a
 * single NativeBannerAd, or a batch loader of either kind when load_size is above 1. The inner
 * classes are non-static and read those outer fields when they build or load ads, so loadNativeAd
 * must fill them first. Loaded ads are wrapped as BaseNativeAd objects and handed back through
 * notifyNativeAdLoaded, while myTarget click and show callbacks become click and impression
 * notifications.
 */
package com.xiaomi.mobileads.mytarget;

import com.xiaomi.utils.Logger;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.my.target.common.CustomParams;
import com.my.target.common.MyTargetPrivacy;
import com.my.target.common.models.IAdLoadingError;
import com.my.target.nativeads.NativeAd;
import com.my.target.nativeads.NativeAdLoader;
import com.my.target.nativeads.NativeBannerAd;
import com.my.target.nativeads.NativeBannerAdLoader;
import com.my.target.nativeads.banners.NativeBanner;
import com.my.target.nativeads.banners.NativePromoBanner;
import com.xiaomi.miglobaladsdk.nativead.api.BaseNativeAd;
import com.xiaomi.miglobaladsdk.nativead.api.LoadConfigBean;
import com.xiaomi.miglobaladsdk.nativead.api.NativeAdAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class MyTargetNativeAdapter extends NativeAdAdapter {
  private static final String TAG = "MyTargetNativeAdapter";
  /**
   * Shared with the inner classes, which read these fields at construction or load time instead of
   * keeping their own copies, so a second loadNativeAd on the same adapter replaces what a pending
   * ad reads next.
   */
  private Context mContext;
  private Map<String, Object> mExtras;
  private String mPlacementId;
  private String mGaid;
  /**
   * Bid payload; when non-empty, single-ad loads call loadFromBid with it instead of a plain load.
   */
  private String mPayLoad;

  @Override
  public void loadNativeAd(Context context, Map<String, Object> mediationExtras) {
    mContext = context;
    mExtras = mediationExtras;
    // Validation runs before the context check; either failure reports the same code 10009 and
    // returns before any request starts.
    if (!extrasAreValid(mExtras)) {
      notifyNativeAdFailed(String.valueOf(10009));
      return;
    }
    if (context == null) {
      Logger.i(TAG, "context is null");
      notifyNativeAdFailed(String.valueOf(10009));
      return;
    }
    // A true is_non_personalized_ad becomes myTarget user consent false, and false becomes consent
    // true; when the key is absent consent is left unchanged. The value is unboxed directly by the
    // cast, with no type check.
    if (mediationExtras.containsKey("is_non_personalized_ad")) {
      boolean isNonPersonalizedAd = (boolean) mediationExtras.get("is_non_personalized_ad");
      Logger.d(TAG, "isNonPersonalizedAd: " + isNonPersonalizedAd);
      MyTargetPrivacy.setUserConsent(!isNonPersonalizedAd);
    }
    boolean isNativeBannerAd = false;
    // Unlike the consent flag, this key is type-checked, so a missing or non-Boolean value keeps
    // the regular native path selected.
    if (mediationExtras.containsKey("is_native_banner")) {
      Object o = mediationExtras.get("is_native_banner");
      if (o instanceof Boolean) {
        isNativeBannerAd = (Boolean) o;
      }
    }
    Logger.d(TAG, "isNativeBannerAd: " + isNativeBannerAd);
    // Converted to an int only later, in the inner constructors or loaders; a non-numeric id then
    // throws inside the try below and is reported as a load error.
    mPlacementId = (String) mExtras.get("placementid");
    // Defaults to one ad; a value that is absent or not an Integer keeps 1, because the cast
    // failure is caught and ignored.
    int loadSize = 1;
    try {
      if (mExtras.containsKey("load_size")) {
        loadSize = (int) mExtras.get("load_size");
      }
    } catch (Exception e) {
    }
    try {
      if (mExtras.containsKey("extra_gaid")) {
        mGaid = (String) mExtras.get("extra_gaid");
      }
    } catch (Exception e) {
      Logger.e(TAG, "Get gaid exception", e);
    }
    // Reset on each call so a payload from an earlier request is not reused; only a String value
    // is taken.
    mPayLoad = null;
    if (mediationExtras.containsKey("payLoad")) {
      Object payLoad = mediationExtras.get("payLoad");
      if (payLoad instanceof String) {
        mPayLoad = (String) payLoad;
      }
    }
    // Example: is_native_banner true with load_size 3 goes to
    // MyTargetBannerAdsAdapter.loadNativeAd(3); is_native_banner false with no load_size creates
    // one MyTargetNativeAd and calls loadAd. Exceptions thrown while building or starting the
    // request are reported here; later failures arrive through the myTarget callbacks.
    try {
      final boolean isTestMode = isTestMode(mExtras);
      if (isNativeBannerAd) {
        Logger.d(TAG, "request mytarget NativeBanner AD");
        if (loadSize > 1) {
          new MyTargetBannerAdsAdapter(isTestMode).loadNativeAd(loadSize);
        } else {
          new MyTargetNativeBannerAd(isTestMode).loadAd();
        }
      } else {
        Logger.d(TAG, "request mytarget Native AD");
        if (loadSize > 1) {
          new MyTargetAdsAdapter(isTestMode).loadNativeAd(loadSize);
        } else {
          new MyTargetNativeAd(isTestMode).loadAd();
        }
      }
    } catch (Exception e) {
      notifyNativeAdFailed("MyTargetNativeAd load error");
      Logger.e(TAG, "MyTargetNativeAd load error", e);
    }
  }

  @Override
  public String getAdKeyType() {
    // The same short key is returned as the ad key type, the report package name and the ad type
    // name of both wrappers.
    return "mt";
  }

  @Override
  public String getReportPkgName(String pkgToReport) {
    return "mt";
  }

  @Override
  public long getDefaultCacheTime() {
    // Fixed default cache time, the same for every request whatever the extras hold.
    return 1800000L;
  }

  @Override
  public int getReportRes(String currentPkg) {
    // Returns 0 whatever package is passed in.
    return 0;
  }

  /**
   * Batch path for native banners: one loader request for loadSize ads, whose result list is
   * turned into wrapper objects.
   */
  public class MyTargetBannerAdsAdapter implements NativeBannerAdLoader.OnLoad {
    private NativeBannerAdLoader mNativeBannerAdLoader;
    private final boolean mIsTestMode;

    MyTargetBannerAdsAdapter(boolean isTestMode) {
      mIsTestMode = isTestMode;
    }

    public void loadNativeAd(final int loadSize) {
      // The batch loader gets only the advertising id and the tracking flag; this path sets no bid
      // payload and no AdChoices placement, unlike the single-ad loadAd.
      mNativeBannerAdLoader = NativeBannerAdLoader.newLoader(Integer.valueOf(mPlacementId), loadSize, mContext);
      CustomParams customParams = mNativeBannerAdLoader.getCustomParams();
      customParams.setCustomParam("advertising_id", mGaid);
      customParams.setCustomParam("advertising_tracking_enabled", "1");
      // The listener is attached before load so the result list reaches onLoad.
      mNativeBannerAdLoader.setOnLoad(this);
      Logger.d(TAG, "loadNativeAds: " + loadSize);
      mNativeBannerAdLoader.load();
    }

    @Override
    public void onLoad(List<NativeBannerAd> nativeBannerAds) {
      // Each ad is wrapped with the two-argument constructor, which makes the wrapper that ad's
      // listener and copies its banner data at once, so no per-ad loadAd call follows. An empty
      // list reports code 10002; otherwise all wrappers go out in one notifyNativeAdLoaded call.
      List resultPool = new ArrayList<>();
      for (NativeBannerAd nativeBannerAd : nativeBannerAds) {
        resultPool.add(new MyTargetNativeBannerAd(nativeBannerAd, mIsTestMode));
      }
      Logger.d(TAG, "MyTargetAds ResultPool: " + resultPool.size());
      if (resultPool.isEmpty()) {
        notifyNativeAdFailed(String.valueOf(10002));
        return;
      }
      notifyNativeAdLoaded(resultPool);
    }
  }

  /**
   * Same batch flow as MyTargetBannerAdsAdapter, but for full native ads wrapped in
   * MyTargetNativeAd.
   */
  public class MyTargetAdsAdapter implements NativeAdLoader.OnLoad {
    private NativeAdLoader mNativeAdLoader;
    private final boolean mIsTestMode;

    MyTargetAdsAdapter(boolean isTestMode) {
      mIsTestMode = isTestMode;
    }

    public void loadNativeAd(final int loadSize) {
      mNativeAdLoader = NativeAdLoader.newLoader(Integer.valueOf(mPlacementId), loadSize, mContext);
      CustomParams customParams = mNativeAdLoader.getCustomParams();
      customParams.setCustomParam("advertising_id", mGaid);
      customParams.setCustomParam("advertising_tracking_enabled", "1");
      mNativeAdLoader.setOnLoad(this);
      Logger.d(TAG, "loadNativeAds: " + loadSize);
      mNativeAdLoader.load();
    }

    @Override
    public void onLoad(List<NativeAd> nativeAds) {
      List resultPool = new ArrayList<>();
      for (NativeAd nativeAd : nativeAds) {
        resultPool.add(new MyTargetNativeAd(nativeAd, mIsTestMode));
      }
      Logger.d(TAG, "MyTargetAds ResultPool: " + resultPool.size());
      if (resultPool.isEmpty()) {
        notifyNativeAdFailed(String.valueOf(10002));
        return;
      }
      notifyNativeAdLoaded(resultPool);
    }
  }

  /**
   * Wraps one myTarget NativeAd as a BaseNativeAd: it either creates and loads its own ad through
   * loadAd or takes an ad already loaded by a batch loader. It also serves as the ad's listener,
   * turning load, click and show events into adapter notifications.
   */
  public class MyTargetNativeAd extends BaseNativeAd implements NativeAd.NativeAdListener {
    private NativeAd nativeAd;

    public MyTargetNativeAd(boolean isTestMode) {
      nativeAd = new NativeAd(Integer.valueOf(mPlacementId), mContext);
      setIsTestAd(isTestMode);
    }

    /**
     * The wrapper keeps loadedAd as its ad; when loadedAd is non-null it becomes the listener and
     * fills its fields from the banner. A null loadedAd leaves no ad, so the register methods do
     * nothing.
     */
    public MyTargetNativeAd(NativeAd loadedAd, boolean isTestMode) {
      nativeAd = new NativeAd(Integer.valueOf(mPlacementId), mContext);
      setIsTestAd(isTestMode);
      nativeAd = loadedAd;
      if (loadedAd != null) {
        loadedAd.setListener(this);
        NativePromoBanner banner = loadedAd.getBanner();
        if (banner != null) {
          updateData(banner);
        }
      }
    }

    /**
     * Maps the AdChoices position in the load_config_adapter extra to myTarget's placement int.
     * Example: ADCHOICES_BOTTOM_RIGHT returns 2; a missing config, an unlisted position or a
     * failed cast all fall through to 0, the same value as top right.
     */
    private int getAdChoicesOptions() {
      try {
        LoadConfigBean loadConfigBean = null;
        if (mExtras.containsKey("load_config_adapter")) {
          loadConfigBean = (LoadConfigBean) mExtras.get("load_config_adapter");
        }
        if (loadConfigBean != null) {
          LoadConfigBean.NativeAdOptions positionSB = loadConfigBean.positionAB;
          if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT) {
            return 1;//AdChoices icon is located in the upper left corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_RIGHT) {
            return 0;//AdChoices icon is located in the top right corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
            return 3;//AdChoices icon is located in the lower left corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
            return 2;//AdChoices icon is located in the lower right corner
          }
        }
      } catch (Exception e) {
        Logger.e(TAG, "getAdChoicesOptions exception", e);
      }
      return 0;
    }

    /**
     * Images are set only when present, while title, body, call to action and rating are passed
     * through as given, even when null.
     */
    private void updateData(NativePromoBanner banner) {
      if (banner.getImage() != null) {
        setAdCoverImageUrl(banner.getImage().getUrl());
      }
      if (banner.getIcon() != null) {
        setAdIconUrl(banner.getIcon().getUrl());
      }
      setTitle(banner.getTitle());
      setAdBody(banner.getDescription());
      setAdCallToAction(banner.getCtaText());
      setAdStarRate(banner.getRating());
    }

    /**
     * Custom params, listener and AdChoices placement are all set before the request starts,
     * because the result arrives asynchronously in onLoad or onNoAd. Example: any non-empty
     * mPayLoad makes this call loadFromBid with it; null or an empty string makes it call load.
     */
    public void loadAd() {
      Logger.i(TAG, "loadAd");
      // Check for null after the ad is destroyed
      if (nativeAd != null) {
        CustomParams customParams = nativeAd.getCustomParams();
        customParams.setCustomParam("advertising_id", mGaid);
        customParams.setCustomParam("advertising_tracking_enabled", "1");
        nativeAd.setListener(this);
        int options = getAdChoicesOptions();
        nativeAd.setAdChoicesPlacement(options);
        if (!TextUtils.isEmpty(mPayLoad)) {
          Logger.d(TAG, "loaded -> request mt bid native");
          nativeAd.loadFromBid(mPayLoad);
        } else {
          nativeAd.load();
        }
      }
    }

    /**
     * Afterwards the wrapped ad is gone, so getAdObject returns null and later loadAd or register
     * calls are skipped. The listener is cleared before unregistering so no further callbacks
     * reach this wrapper.
     */
    @Override
    public void unregisterView() {
      super.unregisterView();
      // Check for null after the ad is destroyed
      if (nativeAd != null) {
        nativeAd.setListener(null);
        nativeAd.unregisterView();
        nativeAd = null;
      }
    }

    @Override
    public Object getAdObject() {
      return nativeAd;
    }

    @Override
    public boolean isNativeAd() {
      return true;
    }

    /**
     * Returns true whether or not an ad is still held.
     */
    @Override
    public boolean registerViewForInteraction(View view) {
      if (nativeAd != null) {
        nativeAd.registerView(view);
      }
      return true;
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickView) {
      if (nativeAd != null) {
        nativeAd.registerView(view, clickView);
      }
      return true;
    }

    /**
     * privacyInfo views are not used; a null clickViews list registers the whole view without a
     * click list.
     */
    @Override
    public boolean registerViewForInteraction(View view, List<View> clickViews, View... privacyInfo) {
      if (clickViews == null) {
        return registerViewForInteraction(view);
      } else {
        // Default logic , custom NativeAdAdapter can use privacyInfo views imp
        return registerViewForInteraction(view, clickViews);
      }
    }

    @Override
    public String getAdTypeName() {
      return "mt";
    }

    /**
     * The banner is read from the nativeAd argument, not the banner argument; a null ad or null
     * banner is reported as no fill. On success this wrapper itself is passed to
     * notifyNativeAdLoaded.
     */
    @Override
    public void onLoad(NativePromoBanner banner, NativeAd nativeAd) {
      if(nativeAd != null) {
        NativePromoBanner nativePromoBanner = nativeAd.getBanner();
        if (nativePromoBanner != null) {
          updateData(nativePromoBanner);
          MyTargetNativeAdapter.this.notifyNativeAdLoaded(this);
          Logger.i(TAG, "onAdLoadFinish");
          return;
        }
      }
      MyTargetNativeAdapter.this.notifyNativeAdFailed("MyTargetNativeAdapter onAdLoaded no fill");
    }

    /**
     * Example: an error with code 5 and message abc becomes "code=5,message=abc"; a null reason
     * becomes "unknown".
     */
    @Override
    public void onNoAd(IAdLoadingError reason, NativeAd nativeAd) {
      String errorMsg ;
      if (reason == null) {
        errorMsg = "unknown";
      } else {
        errorMsg = "code="+reason.getCode()+",message="+reason.getMessage();
      }
      Logger.w(TAG, "onNoAd, errorMsg: " + errorMsg);
      MyTargetNativeAdapter.this.notifyNativeAdFailed(errorMsg);
    }

    /**
     * Each click or show callback is forwarded once as a click or impression for this wrapper.
     */
    @Override
    public void onClick(NativeAd nativeAd) {
      Logger.i(TAG, "onClick");
      notifyNativeAdClick(this);
    }

    @Override
    public void onShow(NativeAd nativeAd) {
      Logger.i(TAG, "onShow");
      notifyNativeAdImpression(this);
    }

    /**
     * Video events are only logged and produce no notification.
     */
    @Override
    public void onVideoPlay(NativeAd nativeAd) {
      Logger.i(TAG, "onVideoPlay");
    }

    @Override
    public void onVideoPause(NativeAd nativeAd) {
      Logger.i(TAG, "onVideoPause");
    }

    @Override
    public void onVideoComplete(NativeAd nativeAd) {
      Logger.i(TAG, "onVideoComplete");
    }
  }

  /**
   * Native-banner counterpart of MyTargetNativeAd with the same loading, registration and callback
   * rules; it differs in the banner fields it copies and in marking itself as a native banner ad.
   */
  public class MyTargetNativeBannerAd extends BaseNativeAd implements NativeBannerAd.NativeBannerAdListener {
    private NativeBannerAd mNativeBannerAd;

    public MyTargetNativeBannerAd(boolean isTestMode) {
      mNativeBannerAd = new NativeBannerAd(Integer.valueOf(mPlacementId), mContext);
      setIsTestAd(isTestMode);
    }

    public MyTargetNativeBannerAd(NativeBannerAd loadedAd, boolean isTestMode) {
      mNativeBannerAd = new NativeBannerAd(Integer.valueOf(mPlacementId), mContext);
      setIsTestAd(isTestMode);
      mNativeBannerAd = loadedAd;
      if (loadedAd != null) {
        loadedAd.setListener(this);
        NativeBanner banner = loadedAd.getBanner();
        if (banner != null) {
          updateData(banner);
        }
      }
    }

    /**
     * Same position mapping as MyTargetNativeAd.getAdChoicesOptions; for example
     * ADCHOICES_TOP_LEFT returns 1 and no config returns 0.
     */
    private int getAdChoicesOptions() {
      try {
        LoadConfigBean loadConfigBean = null;
        if (mExtras.containsKey("load_config_adapter")) {
          loadConfigBean = (LoadConfigBean) mExtras.get("load_config_adapter");
        }
        if (loadConfigBean != null) {
          LoadConfigBean.NativeAdOptions positionSB = loadConfigBean.positionAB;
          if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_LEFT) {
            return 1;//AdChoices icon is located in the upper left corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_TOP_RIGHT) {
            return 0;//AdChoices icon is located in the top right corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_LEFT) {
            return 3;//AdChoices icon is located in the lower left corner
          } else if (positionSB == LoadConfigBean.NativeAdOptions.ADCHOICES_BOTTOM_RIGHT) {
            return 2;//AdChoices icon is located in the lower right corner
          }
        }
      } catch (Exception e) {
        Logger.e(TAG, "getAdChoicesOptions exception", e);
      }
      return 0;
    }

    /**
     * Only the icon is copied, with no cover image; setIsNativeBannerAd(true) marks the wrapper as
     * a native banner.
     */
    private void updateData(NativeBanner nativeBanner) {
      if (nativeBanner.getIcon() != null) {
        setAdIconUrl(nativeBanner.getIcon().getUrl());
      }
      setTitle(nativeBanner.getTitle());
      setAdBody(nativeBanner.getDescription());
      setAdCallToAction(nativeBanner.getCtaText());
      setAdStarRate(nativeBanner.getRating());
      setIsNativeBannerAd(true);
    }

    /**
     * Same order as MyTargetNativeAd.loadAd: params, listener and AdChoices placement first, then
     * a bid load when mPayLoad is non-empty, or a plain load otherwise.
     */
    public void loadAd() {
      Logger.i(TAG, "loadAd");
      // Check for null after the ad is destroyed
      if (mNativeBannerAd != null) {
        CustomParams customParams = mNativeBannerAd.getCustomParams();
        customParams.setCustomParam("advertising_id", mGaid);
        customParams.setCustomParam("advertising_tracking_enabled", "1");
        mNativeBannerAd.setListener(this);
        int options = getAdChoicesOptions();
        mNativeBannerAd.setAdChoicesPlacement(options);
        if (!TextUtils.isEmpty(mPayLoad)) {
          Logger.d(TAG, "loaded -> request mt bid nativeBanner");
          mNativeBannerAd.loadFromBid(mPayLoad);
        } else {
          mNativeBannerAd.load();
        }
      }
    }

    /**
     * Same teardown as in MyTargetNativeAd: listener cleared, view unregistered, ad dropped, so
     * later calls become no-ops.
     */
    @Override
    public void unregisterView() {
      super.unregisterView();
      // Check for null after the ad is destroyed
      if (mNativeBannerAd != null) {
        mNativeBannerAd.setListener(null);
        mNativeBannerAd.unregisterView();
        mNativeBannerAd = null;
      }
    }

    @Override
    public Object getAdObject() {
      return mNativeBannerAd;
    }

    @Override
    public boolean isNativeAd() {
      return true;
    }

    @Override
    public boolean registerViewForInteraction(View view) {
      if (mNativeBannerAd != null) {
        mNativeBannerAd.registerView(view);
      }
      return true;
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickView) {
      if (mNativeBannerAd != null) {
        mNativeBannerAd.registerView(view, clickView);
      }
      return true;
    }

    @Override
    public boolean registerViewForInteraction(View view, List<View> clickViews, View... privacyInfo) {
      if (clickViews == null) {
        return registerViewForInteraction(view);
      } else {
        // Default logic , custom NativeAdAdapter can use privacyInfo views imp
        return registerViewForInteraction(view, clickViews);
      }
    }

    @Override
    public String getAdTypeName() {
      return "mt";
    }

    /**
     * As in the native onLoad, the banner is read again from the nativeBannerAd argument; only a
     * non-null ad with a non-null banner counts as loaded.
     */
    @Override
    public void onLoad(NativeBanner nativeBanner, NativeBannerAd nativeBannerAd) {
      if(nativeBannerAd != null) {
        NativeBanner nativeBanner2 = nativeBannerAd.getBanner();
        if (nativeBanner2 != null) {
          updateData(nativeBanner2);
          MyTargetNativeAdapter.this.notifyNativeAdLoaded(this);
          Logger.i(TAG, "onAdLoadFinish");
          return;
        }
      }
      MyTargetNativeAdapter.this.notifyNativeAdFailed("MyTargetNativeAdapter onAdLoaded no fill");
    }

    @Override
    public void onNoAd(IAdLoadingError reason, NativeBannerAd nativeAd) {
      String errorMsg ;
      if (reason == null) {
        errorMsg = "unknown";
      } else {
        errorMsg = "code="+reason.getCode()+",message="+reason.getMessage();
      }
      Logger.w(TAG, "onNoAd, errorMsg: " + errorMsg);
      MyTargetNativeAdapter.this.notifyNativeAdFailed(errorMsg);
    }

    /**
     * Click and show go to the same click and impression notifications as in MyTargetNativeAd.
     */
    @Override
    public void onClick(NativeBannerAd nativeBannerAd) {
      Logger.i(TAG, "onClick");
      notifyNativeAdClick(this);
    }

    @Override
    public void onShow(NativeBannerAd nativeBannerAd) {
      Logger.i(TAG, "onShow");
      notifyNativeAdImpression(this);
    }

  }
}
