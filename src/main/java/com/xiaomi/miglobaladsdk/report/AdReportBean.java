/*
 * Carries one ad report event as a set of fields and turns it into a JSON string. A Builder
 * collects values through chained setters, build() copies them into a new bean, and toString
 * writes a subset of the fields under keys named after them, then adds any custom map entries. The
 * bean keeps a reference to the builder's custom map, so the two share that map. Whether the
 * ads-source data is written depends on a DspConfigManager check made at toString time.
 */
package com.xiaomi.miglobaladsdk.report;

import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import com.xiaomi.utils.Logger;

public class AdReportBean {
    private final String TAG = "AdReportBean";
    //初始化参数
    String mAppId;
    String mChannelId;
    String mOperator;
    String mClientVersion;
    String mSdkVersion;
    String mAdTime;
    String mModel;
    String mGaid;
    String mLanguage;
    String mBuildSdkVersion;
    String mDoNotTrack;
    String mBuildType;
    String mMiuiVersion;
    String mRegion;

    //用户自定义参数
    String mCustomKey;
    String mCustomValue;

    String mEvent;
    /**
     * The Builder has no setter for this field, so toString emits "mEx" only when it has been
     * given a non-null value directly.
     */
    String mEx;//不填

    String mPositionId;
    String mAdType;

    /**
     * toString writes this only when DspConfigManager.isReportFiltered passes for the ads-source
     * key. Otherwise the key is absent even if resourceData was set.
     */
    String mAdResourceData;
    String mError;
    String mErrorInfo;


    //上报AD_UPDATE_CONFIG接口所需参数
    String mIsSuccess;

    // 媒体包名
    String mMediaPackageName;
    // 启动耗时
    int mElapsed;

    //load广告耗时
    Long mLoadLatency;
    /**
     * Copied into the bean but not written by toString, unlike mLoadLatency.
     */
    Long mLoadLatency1;
    // 广告是否为预加载
    String mIsPreload;
    //广告来源类型
    String mStatus;
    //广告加载来源
    Long mDspStatus;
    // 广告商个数
    Long mAdsCount;
    // DC_ID
    String mDCId;
    // 账户类型
    String mAccType;

    String mAdInfo;
    String mReason;
    /**
     * Primitive, so toString always writes it, as 0 when the builder never set it. The same holds
     * for mElapsed.
     */
    int mIsStopBid;
    /**
     * Boxed, so a null cost is left out of the JSON while 0 is written.
     */
    Long mCost;

    /**
     * PlacementId
     * 占位 ID
     */
    String mPlacementId;

    //map
    Map<String, String> mCustomMap;

    /**
     * 广告是否超时
     */
    String mIsTimeOut;

    String mWinBidder;

    String mAuctionId;

    /**
     * styleID
     */
    String mStyleID;

    /**
     * Like mStyleID, mLoadWhen, mMediaPackageName, mAdImpressValue, mIsLocalAd, mRealTagId and
     * mShowCount, this is held in the bean but not written by toString.
     */
    long mRenderTime;

    /**
     * 实际执行加载广告的时机
     */
    String mLoadWhen;

    AdImpressValue mAdImpressValue;

    /**
     * 是否为本地广告
     */
    int mIsLocalAd;

    /**
     * 真实的填充ID
     */
    String mRealTagId;

    /**
     * 播放次数
     */
    int mShowCount;

    /**
     * Copies each builder field by plain assignment. The custom map is shared, not copied, so
     * setCustomMap calls on the same builder after build() also change what this bean reports.
     * mShowCount arrives as -1 when showCount was never called.
     */
    private AdReportBean(Builder builder) {
        mEvent = builder.mEvent;
        mPositionId = builder.mPositionId;
        mAdType = builder.mAdType;
        mError = builder.mError;
        mErrorInfo = builder.mErrorInfo;
        mAdResourceData = builder.mAdResourceData;
        mIsPreload = builder.mIsPreload;
        mLoadLatency = builder.mLoadLatency;
        mLoadLatency1 = builder.mLoadLatency1;
        mStatus = builder.mStatus;
        mDspStatus = builder.mDspStatus;
        mAdsCount = builder.mAdsCount;
        mPlacementId = builder.mPlacementId;
        mDCId = builder.mDCId;
        mAccType = builder.mAccType;
        mCustomKey = builder.mCustomKey;
        mCustomValue = builder.mCustomValue;
        mIsSuccess = builder.mIsSuccess;
        mMediaPackageName = builder.mMediaPackageName;
        mElapsed = builder.mElapsed;
        mAdInfo = builder.mAdInfo;
        mReason = builder.mReason;
        mIsStopBid = builder.mIsStopBid;
        mCost = builder.mCost;
        mCustomMap = builder.mCustomMap;
        mIsTimeOut = builder.mIsTimeOut;
        mWinBidder = builder.mWinBidder;
        mAuctionId = builder.mAuctionId;
        mStyleID = builder.mStyleID;
        mRenderTime = builder.mRenderTime;
        mLoadWhen = builder.mLoadWhen;
        mAdImpressValue = builder.mAdImpressValue;
        mIsLocalAd = builder.mIsLocalAd;
        mRealTagId = builder.mRealTagId;
        mShowCount = builder.mShowCount;
    }

    /**
     * Merges the custom map into resultObj in place and returns the same object. A null resultObj
     * gives null, and a null map returns resultObj unchanged. putOpt skips pairs with a null key
     * or value, and a key already present is replaced: setCustomMap("mEvent", "x") overrides the
     * event toString wrote. The loop walks a HashMap copy, and any exception is logged and the
     * partly merged object returned.
     */
    public JSONObject getAddedCustomMap(JSONObject resultObj) {
        if (resultObj == null) {
            return null;
        }
        if (mCustomMap == null) {
            return resultObj;
        }
        try {
            Map<String, String> xMap = new HashMap<>(mCustomMap);
            for (Map.Entry<String, String> entry : xMap.entrySet()) {
                resultObj.putOpt(entry.getKey(), entry.getValue());
            }
        } catch (Exception e) {
            Logger.e(TAG, "getAddedCustomMap had exception", e);
        }
        return resultObj;
    }

    /**
     * Standard fields go in first, then the custom map, which can override any of them. An
     * exception stops the filling and is swallowed, so the string holds whatever was added by
     * then. Example: a bean built with only event("VIEW") and isPreload(true) yields exactly the
     * keys mEvent "VIEW", mIsPreload "true", mElapsed 0 and mIsStopBid 0.
     */
    @Override
    public String toString() {
        JSONObject resultObj = new JSONObject();
        try {
            resultObj.putOpt("mEvent", mEvent);
            resultObj.putOpt("mPositionId", mPositionId);
            resultObj.putOpt("mAdType", mAdType);

            resultObj.putOpt("mAppId", mAppId);
            resultObj.putOpt("mChannelId", mChannelId);
            resultObj.putOpt("mOperator", mOperator);
            resultObj.putOpt("mClientVersion", mClientVersion);
            resultObj.putOpt("mSdkVersion", mSdkVersion);
            resultObj.putOpt("mAdTime", mAdTime);
            resultObj.putOpt("mModel", mModel);
            resultObj.putOpt("mGaid", mGaid);
            resultObj.putOpt("mLanguage", mLanguage);
            resultObj.putOpt("mBuildSdkVersion", mBuildSdkVersion);
            resultObj.putOpt("mDoNotTrack", mDoNotTrack);
            resultObj.putOpt("mBuildType", mBuildType);
            resultObj.putOpt("mMiuiVersion", mMiuiVersion);
            resultObj.putOpt("mRegion", mRegion);
            if (DspConfigManager.isReportFiltered(AdReportConst.Business.KEY_ADS_SOURCE)) {
                resultObj.putOpt("mAdResourceData", mAdResourceData);
            }
            resultObj.putOpt("mIsPreload", mIsPreload);
            resultObj.putOpt("mLoadLatency", mLoadLatency);
            resultObj.putOpt("mStatus", mStatus);
            resultObj.putOpt("mDspStatus", mDspStatus);
            resultObj.putOpt("mAdsCount", mAdsCount);
            resultObj.putOpt("mPlacementId", mPlacementId);
            resultObj.putOpt("mDCId", mDCId);
            resultObj.putOpt("mAccType", mAccType);
            resultObj.putOpt("mEx", mEx);
            resultObj.putOpt("mError", mError);
            resultObj.putOpt("mErrorInfo", mErrorInfo);
            resultObj.putOpt("mCustomKey", mCustomKey);
            resultObj.putOpt("mCustomValue", mCustomValue);
            resultObj.putOpt("mIsSuccess", mIsSuccess);
            resultObj.putOpt("mElapsed", mElapsed);
            resultObj.putOpt("mAdInfo", mAdInfo);
            resultObj.putOpt("mReason", mReason);
            resultObj.putOpt("mIsStopBid", mIsStopBid);
            resultObj.putOpt("mCost", mCost);
            resultObj.putOpt("mIsTimeOut", mIsTimeOut);
            resultObj.putOpt("mWinBidder", mWinBidder);
            resultObj.putOpt("mAuctionId", mAuctionId);
            // resultObj is non-null here, so the merge hands back the same object.
            resultObj = getAddedCustomMap(resultObj);
        } catch (Exception ignored) {
        }
        return resultObj.toString();
    }

    /**
     * Each setter stores one value and returns this for chaining, and a later call to the same
     * setter overwrites the earlier value. setCustomMap is the exception: it accumulates entries.
     * No setter is required before build().
     */
    public static class Builder {
        private String mEvent;
        private Long mCost;

        private String mPositionId;

        private String mAdType;

        private String mError;

        private String mErrorInfo;

        private String mAdResourceData;
        private String mIsSuccess;
        // 广告是否为预加载
        private String mIsPreload;
        // load广告耗时
        private Long mLoadLatency;
        // load广告耗时1
        private Long mLoadLatency1;
        //广告来源类型
        private String mStatus;
        //广告加载来源
        private Long mDspStatus;
        // 返回广告个数
        private Long mAdsCount;

        // PlacementID
        private String mPlacementId;

        // DC_ID
        private String mDCId;
        // 账户类型
        private String mAccType;

        // 自定义业务可使用
        private String mCustomKey;
        private String mCustomValue;

        // 媒体包名
        private String mMediaPackageName;
        // 启动耗时
        private int mElapsed;

        private String mAdInfo;
        private String mReason;
        private int mIsStopBid;

        /**
         * Starts as an empty map, so a bean built without custom entries gets an empty map rather
         * than null.
         */
        private Map<String, String> mCustomMap = new HashMap<>();

        /**
         * 广告是否超时
         */
        private String mIsTimeOut;

        private String mWinBidder;

        private String mAuctionId;

        /**
         * styleID
         */
        private String mStyleID;

        private long mRenderTime;

        /**
         * 实际执行加载广告的时机
         */
        private String mLoadWhen;

        private AdImpressValue mAdImpressValue;

        /**
         * 是否为本地广告
         */
        private int mIsLocalAd;

        /**
         * 真实的填充ID
         */
        private String mRealTagId;

        /**
         * 播放次数
         */
        private int mShowCount = -1;

        public Builder() {
        }

        public Builder event(String event) {
            mEvent = event;
            return this;
        }

        public Builder positionId(String positionId) {
            mPositionId = positionId;
            return this;
        }

        public Builder adType(String adType) {
            mAdType = adType;
            return this;
        }

        public Builder error(String event) {
            mError = event;
            return this;
        }

        public Builder errorInfo(String event) {
            mErrorInfo = event;
            return this;
        }

        public Builder resourceData(String adResourceDataString) {
            mAdResourceData = adResourceDataString;
            return this;
        }

        /**
         * Stored as the string "true" or "false" and reported under mIsSuccess. isPreload and
         * isTimeOut convert their booleans the same way.
         */
        public Builder updateConfigResult(boolean status) {
            mIsSuccess = String.valueOf(status);
            return this;
        }

        public Builder isPreload(boolean isPreload) {
            mIsPreload = String.valueOf(isPreload);
            return this;
        }

        /**
         * Takes a primitive, so once this is called the latency is never null and always appears
         * in the JSON, even as 0.
         */
        public Builder loadLatency(long loadLatency) {
            mLoadLatency = loadLatency;
            return this;
        }

        public Builder loadLatency1(long loadLatency1) {
            mLoadLatency1 = loadLatency1;
            return this;
        }

        public Builder status(String status) {
            mStatus = status;
            return this;
        }

        /**
         * Takes a boxed Long, so passing null keeps the count out of the JSON.
         */
        public Builder adsCount(Long adCount) {
            mAdsCount = adCount;
            return this;
        }

        public Builder placementId(String placementId) {
            mPlacementId = placementId;
            return this;
        }

        public Builder dcId(String DCId) {
            mDCId = DCId;
            return this;
        }

        public Builder accType(String accType) {
            mAccType = accType;
            return this;
        }

        public Builder customKey(String customKey) {
            mCustomKey = customKey;
            return this;
        }

        public Builder customValue(String customValue) {
            mCustomValue = customValue;
            return this;
        }

        public Builder elapsed(int elapsed) {
            mElapsed = elapsed;
            return this;
        }

        public Builder adInfo(String adInfo) {
            mAdInfo = adInfo;
            return this;
        }

        /**
         * Can be called more than once. Every bean built this way shares this builder's custom
         * map.
         */
        public AdReportBean build() {
            return new AdReportBean(this);
        }

        public Builder reason(String reason) {
            mReason = reason;
            return this;
        }

        public Builder isStopBid(int isStopBid) {
            mIsStopBid = isStopBid;
            return this;
        }

        /**
         * Adds one entry, replacing any earlier value for the same key. Entries reach the JSON
         * last, so they can override a standard field of the same name.
         */
        public Builder setCustomMap(String k, String v) {
            if (mCustomMap == null) {
                mCustomMap = new HashMap<>();
            }
            mCustomMap.put(k, v);
            return this;
        }

        public Builder cost(Long base) {
            mCost = base;
            return this;
        }

        public Builder isTimeOut(boolean timeOut) {
            mIsTimeOut = String.valueOf(timeOut);
            return this;
        }

        public Builder mWinBidder(String winBidder) {
            mWinBidder = winBidder;
            return this;
        }

        public Builder mAuctionId(String auctionId) {
            mAuctionId = auctionId;
            return this;
        }

        public Builder styleID(String styleID) {
            mStyleID = styleID;
            return this;
        }

        public Builder renderTime(long renderTime) {
            mRenderTime = renderTime;
            return this;
        }

        public Builder loadWhen(String loadWhen) {
            mLoadWhen = loadWhen;
            return this;
        }

        public Builder adImpressValue(AdImpressValue adImpressValue) {
            mAdImpressValue = adImpressValue;
            return this;
        }

        public Builder isLocalAd(int isLocalAd) {
            mIsLocalAd = isLocalAd;
            return this;
        }

        public Builder realTagId(String realTagId) {
            mRealTagId = realTagId;
            return this;
        }

        /**
         * Replaces the default of -1 that a bean gets when this is never called.
         */
        public Builder showCount(int showCount) {
            mShowCount = showCount;
            return this;
        }
    }

}
