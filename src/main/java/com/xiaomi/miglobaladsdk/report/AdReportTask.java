/*
 * Builds one analytics event from an AdReportBean and sends it off the caller's thread. execute()
 * submits a job to a shared executor. The job stops early if the context is null or ad tracking is
 * limited. Otherwise it fills device and app fields into the bean and picks a CustomAction
 * subclass by event name. Each subclass copies a fixed set of bean fields into its parameter map
 * while it is constructed. That map is passed to AnalyticsUtilHelper.trackAction under the config
 * key. Events in AdReportHelper.ActionKey.LIST_IGNORE_EVENT must also pass a LogEvents check and
 * the user-experience flag.
 */
package com.xiaomi.miglobaladsdk.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.Const;
import com.xiaomi.miglobaladsdk.MiAdManager;
import com.xiaomi.miglobaladsdk.advalue.AdImpressValue;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.AnalyticsUtilHelper;
import com.zeus.gmc.sdk.mobileads.msa.analytics.actions.base.AdAction;
import com.zeus.gmc.sdk.mobileads.msa.analytics.experience.DataManager;

import java.util.concurrent.ExecutorService;

import org.json.JSONException;
import org.json.JSONObject;

import com.xiaomi.utils.Logger;
import com.xiaomi.utils.ThreadHelper;

/**
 * 上报任务
 */

class AdReportTask {

    private static final String REPORT_PKG_NAME = "com.xiaomi.miglobaladsdk";

    private static final String TAG = "AdReportTask";

    /**
     * Static, so every AdReportTask submits its job to this same executor. Reports are therefore
     * not sent on the caller's thread, and execute() returns before anything is sent.
     */
    private static final ExecutorService mExecutorService = ThreadHelper.CACHED_EXECUTOR;

    private Context mContext;
    private AdReportBean mBean;
    /**
     * Read from MiAdManager inside the job, not at construction, so the key in effect when the job
     * runs is the one used.
     */
    private String mReportConfigKey;

    // 需要上报的 CustomAction
    private CustomAction mCustomAction;

    /**
     * Only stores references. The bean is not copied: the job later writes device fields into this
     * same object on a worker thread.
     */
    AdReportTask(Context context, AdReportBean bean) {
        this.mContext = context;
        this.mBean = bean;
    }

    /**
     * Ties an AdAction to the bean it reports. Subclasses add all their parameters in their
     * constructors, so the action is complete once built and execute() only needs to read its map.
     */
    private static class CustomAction extends AdAction {

        AdReportBean mBean;

        CustomAction(AdReportBean bean) {
            super(bean.mEvent);
            this.mBean = bean;
        }

        /**
         * Only an empty key is skipped. Every int value is added, including 0 and -1, so isStopBid
         * is sent whether it is 0 or 1.
         */
        void addParamWithoutException(String key, int value) {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            addParam(key, value);
        }

        /**
         * A null value is skipped, so an unset Long field leaves its key out of the map instead of
         * sending a default.
         */
        void addParamWithoutException(String key, Long value) {
            if (TextUtils.isEmpty(key) || value == null) {
                return;
            }
            addParam(key, value.longValue());
        }

        /**
         * Null or empty values are skipped, so a field the bean never set does not show up as an
         * empty string.
         */
        void addParamWithoutException(String key, String value) {
            if (TextUtils.isEmpty(key) || TextUtils.isEmpty(value)) {
                return;
            }
            addParam(key, value);
        }

        /**
         * Builds the JSON string sent as the "context" parameter, adding each key only when its
         * field holds a usable value. Example: mAppId "a", empty mIsPreload, mIsLocalAd -1 and
         * mShowCount 2 give {"mid":"a","showCount":2}. A null bean or a JSONException returns "",
         * and the String overload then drops the "context" key entirely.
         */
        String getExtraValue(AdReportBean bean) {
            if (bean == null) {
                return "";
            }
            try {
                JSONObject jsonObject = new JSONObject();
                if (!TextUtils.isEmpty(bean.mAppId)) {
                    jsonObject.put("mid", bean.mAppId);
                }
                if (!TextUtils.isEmpty(bean.mIsPreload)) {
                    jsonObject.put("preload", bean.mIsPreload);
                }
                if (!TextUtils.isEmpty(bean.mCustomKey)) {
                    // The key name comes from the bean. In org.json, putting a null value removes
                    // that key instead of adding it.
                    jsonObject.put(bean.mCustomKey, bean.mCustomValue);
                }
                if (!TextUtils.isEmpty(bean.mLoadWhen)) {
                    jsonObject.put("loadWhen", bean.mLoadWhen);
                }
                // Zero or negative latencies are left out, so only a measured positive value is
                // sent.
                if (bean.mLoadLatency1 != null && bean.mLoadLatency1 > 0) {
                    jsonObject.put("latency1", bean.mLoadLatency1);
                }
                // 上报 price
                AdImpressValue adImpressValue = bean.mAdImpressValue;
                // Price, price type, currency and request id are added together whenever an
                // impression value exists. The ratio is added only when it is positive.
                if (adImpressValue != null) {
                    jsonObject.put("price", adImpressValue.getPrice());
                    jsonObject.put("pt", bean.mAdImpressValue.getPriceType());
                    jsonObject.put("cur", bean.mAdImpressValue.getCurrencyCode());
                    jsonObject.put("requestId", bean.mAdImpressValue.getRequestId());
                    // 价格系数
                    if (bean.mAdImpressValue.getRatio() > 0) {
                        jsonObject.put("ratio", bean.mAdImpressValue.getRatio());
                    }
                }
                // sessionFrom is attached only to VIEW and CLICK events, and only when MiAdManager
                // has a non-empty value.
                if (("VIEW".equals(bean.mEvent) || "CLICK".equals(bean.mEvent))
                        && !TextUtils.isEmpty(MiAdManager.getSessionFrom())) {
                    jsonObject.put("sessionFrom", MiAdManager.getSessionFrom());
                }
                // -1 marks these two fields as unset. 0 is a real value and is written.
                if (bean.mIsLocalAd != -1) {
                    jsonObject.put("isLocalAd", bean.mIsLocalAd);
                }
                if (bean.mShowCount != -1) {
                    jsonObject.put("showCount", bean.mShowCount);
                }
                if (!TextUtils.isEmpty(bean.mRealTagId)) {
                    jsonObject.put("realTagId", bean.mRealTagId);
                }

                // 额外参数
                if (bean.mCustomMap != null) {
                    // The returned object replaces jsonObject, so the string produced is whatever
                    // getAddedCustomMap hands back.
                    jsonObject = bean.getAddedCustomMap(jsonObject);
                }
                return jsonObject.toString();
            } catch (JSONException e) {
                // After the stack trace, control falls through to return "", which makes the
                // caller omit "context".
                e.printStackTrace();
            }
            return "";
        }
    }

    /**
     * Used by getAdAction for the request-lifecycle events, from PAGE_VIEW to WIN_BIDDER. Unlike
     * the per-DSP actions it sends no "ex", "dsp", "placementid" or "acctype". It does add the
     * no-fill "reason", "cost", "winBidder" and "auctionId".
     */
    private static class PageViewAction extends CustomAction {
        PageViewAction(AdReportBean bean) {
            super(bean);
            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("errorInfo", bean.mErrorInfo);
            addParamWithoutException("isStopBid", bean.mIsStopBid);
            addParamWithoutException("adsCnt", bean.mAdsCount);
            addParamWithoutException("reason", bean.mReason);
            addParamWithoutException("cost", bean.mCost);
            addParamWithoutException("winBidder", bean.mWinBidder);
            addParamWithoutException("auctionId", bean.mAuctionId);
            addParamWithoutException("styleID", bean.mStyleID);
            addParamWithoutException("errorCode", bean.mError);
            addParamWithoutException("latency", bean.mLoadLatency);
            addParamWithoutException("dcid", bean.mDCId);
        }
    }

    /**
     * dsp加载完成事件
     */
    private static class DspLoadAction extends CustomAction {
        /**
         * Only for DSP_LOAD. It carries the per-DSP outcome: "status", "dspStatus", "istimeout",
         * "latency" and the error fields, alongside the shared identity and device parameters.
         */
        DspLoadAction(AdReportBean bean) {
            super(bean);

            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("ex", mBean.mEx);
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("dsp", bean.mAdType);
            addParamWithoutException("errorCode", bean.mError);
            addParamWithoutException("errorInfo", bean.mErrorInfo);
            addParamWithoutException("latency", bean.mLoadLatency);
            addParamWithoutException("status", bean.mStatus);
            addParamWithoutException("dspStatus", bean.mDspStatus);
            addParamWithoutException("adsCnt", bean.mAdsCount);
            addParamWithoutException("placementid", bean.mPlacementId);
            addParamWithoutException("dcid", bean.mDCId);
            addParamWithoutException("acctype", bean.mAccType);
            addParamWithoutException("isStopBid", bean.mIsStopBid);
            addParamWithoutException("istimeout", bean.mIsTimeOut);
            addParamWithoutException("styleID", bean.mStyleID);
        }
    }

    /**
     * 上报 impress、click
     */
    private static class ImpressionClickAction extends CustomAction {
        /**
         * Covers VIEW, CLICK, RENDER_FINISH, REWARDED_CALL and both IS_READY events. Each of them
         * gets the render time, status, latency and error fields.
         */
        ImpressionClickAction(AdReportBean bean) {
            super(bean);
            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("ex", mBean.mEx);
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("dsp", bean.mAdType);
            addParamWithoutException("placementid", bean.mPlacementId);
            addParamWithoutException("dcid", bean.mDCId);
            addParamWithoutException("acctype", bean.mAccType);
            addParamWithoutException("isStopBid", bean.mIsStopBid);
            // 仅仅针对 VIEW/CLICK 上传 ads
            if (("VIEW".equals(bean.mEvent) || "CLICK".equals(bean.mEvent))
                    && DspConfigManager.isReportFiltered("ads")
                    && DspConfigManager.isReportFilteredFor(bean.mAdType)
                    && !Const.isFaceBook(bean.mAdType)) {
                addParamWithoutException("ads", bean.mAdResourceData);
            }
            addParamWithoutException("styleID", bean.mStyleID);
            // Long.valueOf picks the Long overload, and the value it yields is never null, so
            // "renderTime" is always added.
            addParamWithoutException("renderTime", Long.valueOf(bean.mRenderTime));
            addParamWithoutException("status", bean.mStatus);
            addParamWithoutException("errorInfo", bean.mErrorInfo);
            addParamWithoutException("latency", bean.mLoadLatency);
            addParamWithoutException("errorCode", bean.mError);
        }
    }

    /**
     * CLOSE / VIDEO_FINISH event
     */
    private static class DismissCompleteAction extends CustomAction {
        /**
         * For CLOSE and VIDEO_FINISH. Its only event-specific field is "elapsed".
         */
        DismissCompleteAction(AdReportBean bean) {
            super(bean);
            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("ex", mBean.mEx);
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("dsp", bean.mAdType);
            addParamWithoutException("placementid", bean.mPlacementId);
            addParamWithoutException("dcid", bean.mDCId);
            addParamWithoutException("acctype", bean.mAccType);
            addParamWithoutException("elapsed", bean.mElapsed);
            addParamWithoutException("isStopBid", bean.mIsStopBid);
        }
    }

    /**
     * dislike
     */
    private static class DisLikeAction extends CustomAction {
        /**
         * Sends the dislike "reason". "adinfo" is added only when Const.isFaceBook is false for
         * the ad type.
         */
        DisLikeAction(AdReportBean bean) {
            super(bean);
            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("ex", mBean.mEx);
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("dsp", bean.mAdType);
            addParamWithoutException("placementid", bean.mPlacementId);
            addParamWithoutException("dcid", bean.mDCId);
            addParamWithoutException("acctype", bean.mAccType);
            addParamWithoutException("reason", bean.mReason);
            if (!Const.isFaceBook(bean.mAdType)) {
                addParamWithoutException("adinfo", bean.mAdInfo);
            }
        }
    }

    /**
     * GET_CONFIG events
     */
    private static class UpdateConfigAction extends CustomAction {

        /**
         * For the three GET_CONFIG events. No "tagId" or "ex" is sent, because these events are
         * not tied to an ad position.
         */
        UpdateConfigAction(AdReportBean beanEx) {
            super(beanEx);
            addParamWithoutException("context", getExtraValue(beanEx));
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", beanEx.mSdkVersion);
            addParamWithoutException("gaid", beanEx.mGaid);
            addParamWithoutException("dcid", beanEx.mDCId);
            addParamWithoutException("acctype", beanEx.mAccType);
            addParamWithoutException("errorCode", beanEx.mError);
            addParamWithoutException("errorInfo", beanEx.mErrorInfo);
        }
    }

    /**
     * Used for the "1/4", "1/2" and "3/4" progress events. It sends the same field set as
     * DismissCompleteAction.
     */
    private static class QuarterAction extends CustomAction {
        QuarterAction(AdReportBean bean) {
            super(bean);
            addParamWithoutException("tagId", mBean.mPositionId);
            addParamWithoutException("context", getExtraValue(bean));
            addParamWithoutException("ex", mBean.mEx);
            addParamWithoutException("apv", mBean.mClientVersion);
            addParamWithoutException("ch", mBean.mChannelId);
            addParamWithoutException("opr", mBean.mOperator);
            addParamWithoutException("asv", bean.mSdkVersion);
            addParamWithoutException("gaid", bean.mGaid);
            addParamWithoutException("dsp", bean.mAdType);
            addParamWithoutException("placementid", bean.mPlacementId);
            addParamWithoutException("dcid", bean.mDCId);
            addParamWithoutException("acctype", bean.mAccType);
            addParamWithoutException("elapsed", bean.mElapsed);
            addParamWithoutException("isStopBid", bean.mIsStopBid);

        }
    }

    /**
     * Maps the event name to an action class. It returns null for a null bean, an empty event, or
     * any name not listed. For example "SHOW" gives PageViewAction, "DSP_LOAD" gives
     * DspLoadAction, and any other unlisted name gives null. The job treats null as nothing to
     * send and logs nothing.
     */
    private CustomAction getAdAction(AdReportBean beanEx) {
        if (beanEx == null) {
            //空数据，返回为空
            return null;
        }
        String event = beanEx.mEvent;
        if (TextUtils.isEmpty(event)) {
            return null;
        }
        CustomAction customAction = null;
        if (event.equals("PAGE_VIEW")
                || event.equals("GET_AD")
                || event.equals("LOAD_AD")
                || event.equals("LOAD_SUCCESS")
                || event.equals("LOAD_AD_SUCCESS")
                || event.equals("NO_FILL_REASON")
                || event.equals("LOAD_BLOCKED")
                || event.equals("SHOW")
                || event.equals("INIT_FINISH")
                || event.equals("WIN_BIDDER")) {
            customAction = new PageViewAction(beanEx);
        } else if (event.equals("DSP_LOAD")) {
            customAction = new DspLoadAction(beanEx);
        } else if (event.equals("VIEW")
                || event.equals("CLICK")
                || event.equals("RENDER_FINISH")
                || event.equals("REWARDED_CALL")
                || event.equals("IS_READY_FALSE")
                || event.equals("IS_READY_TRUE")) {
            customAction = new ImpressionClickAction(beanEx);
        } else if (event.equals("CLOSE")
                || event.equals("VIDEO_FINISH")) {
            customAction = new DismissCompleteAction(beanEx);
        } else if (event.equals("DISLIKE")) {
            customAction = new DisLikeAction(beanEx);
        } else if (event.equals("GET_CONFIG") ||
                event.equals("GET_CONFIG_FAILED") ||
                event.equals("GET_CONFIG_SUCCESS")) {
            customAction = new UpdateConfigAction(beanEx);
        } else if (event.equals("1/4") || event.equals("1/2") || event.equals("3/4")) {
            customAction = new QuarterAction(beanEx);
        }

        return customAction;
    }

    /**
     * Overwrites these fields with current device and app values, replacing anything the caller
     * set. It must run before getAdAction, because the actions copy bean fields when they are
     * constructed.
     */
    private void addParamsToBean(Context context, AdReportBean beanEx) {
        beanEx.mAppId = MiAdManager.getAppId();
        beanEx.mChannelId = Commons.getChannel();
        beanEx.mGaid = AdvertisingIdHelper.getInstance().getGAId();
        beanEx.mSdkVersion = String.valueOf(403400);
        beanEx.mBuildSdkVersion = String.valueOf(Build.VERSION.SDK_INT);

        String aiVersionCode = MiAdManager.getAppVersionCode();
        // Prefers the version code set on MiAdManager. Only when that is empty does it fall back
        // to the host package's version code, read through the context.
        beanEx.mClientVersion = TextUtils.isEmpty(aiVersionCode) ?
                String.valueOf(Commons.getAppVersionCode(context)) : aiVersionCode;

        beanEx.mMediaPackageName = Commons.getAppPackageName(context);
        beanEx.mMiuiVersion = Commons.getMiuiVersion();
        beanEx.mBuildType = Commons.getBuildType();
        beanEx.mModel = Commons.getModel();
        beanEx.mRegion = Commons.getRegion();
        beanEx.mOperator = Commons.getMCC_MNC(context);
        // 广告请求时的语言环境
        beanEx.mLanguage = Commons.getLanguage(context) + "_" + Commons.getCountry(context);
        beanEx.mAdTime = String.valueOf(System.currentTimeMillis());
        // This method is only called when tracking is not limited, so this normally records
        // "false".
        beanEx.mDoNotTrack = String.valueOf(AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled());
        // The value is inverted: a position that DspConfigManager marks as stop-bid gets 0, and
        // any other position gets 1.
        beanEx.mIsStopBid = DspConfigManager.getInstance().isStopBid(beanEx.mPositionId) ? 0 : 1;

    }

    /**
     * Returns right away. Everything below runs later on the shared executor, so callers get no
     * result or error back.
     */
    void execute() {
        mExecutorService.execute(new Runnable() {
            @Override
            public void run() {
                // Without a context nothing can be read or sent, so the event is dropped with only
                // a warning.
                if (null == mContext) {
                    Logger.w(TAG, "Context is null when reporting " + mBean.mEvent);
                    return;
                }
                // 限制广告跟踪时不上报
                if (!AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabled()) {
                    addParamsToBean(mContext, mBean);
                    mCustomAction = getAdAction(mBean);
                    mReportConfigKey = MiAdManager.getConfigKey();
                    // An empty config key or an unrecognized event drops the report with no log.
                    if (!TextUtils.isEmpty(mReportConfigKey) && mCustomAction != null) {
                        final String mEvent = mBean.mEvent;
                        // Events in this list pass two more gates. The event must be enabled in
                        // the LogEvents config, and the user-experience flag must be on. Events
                        // outside the list skip both checks.
                        if (AdReportHelper.ActionKey.LIST_IGNORE_EVENT.contains(mEvent)) {
                            // 判断 LogEvents 中是否包含该 mEvent
                            if (!DspConfigManager.isLogEventFiltered(mEvent)) {
                                String log = "Reporting is not allowed because LogEvents do not contains " + mEvent;
                                Logger.i(TAG, log);
                                return;
                            }
                            // 用户体验改进计划关闭时不上报
                            if (!DataManager.getUserExperienceFlag(mContext)) {
                                Logger.d(TAG, "user_experienceFlag == false");
                                return;
                            }
                        }

                        // Sends the action's parameter map under the host app's package name and
                        // the config key.
                        AnalyticsUtilHelper.getInstance(mContext).
                                trackAction(mContext.getPackageName(),
                                        mReportConfigKey, mCustomAction.getMap());
                    }
                } else {
                    Logger.e(TAG, "Google adTracking limit");
                }
            }
        });
    }
}
