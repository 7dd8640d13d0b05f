/*
 * Holds the string keys used to build report JSON, grouped into three nested classes. Business
 * holds keys for report fields, Analytics holds the per-ad detail keys that AdReportResourceHelper
 * writes, and ExtraKey holds two further keys. AdReportBean passes Business.KEY_ADS_SOURCE to its
 * DspConfigManager check. All of them are package-private, so only code in this package can read
 * them.
 */
package com.xiaomi.miglobaladsdk.report;

class AdReportConst {

    /**
     * Constant names do not always match their values, and the value is the string used as the
     * JSON key. For example, KEY_APPVERSION is "apv" and KEY_ADSCOUNT is "adsCnt".
     */
    static class Business {
        static final String KEY_CHANNELID = "ch";
        static final String KEY_APPVERSION = "apv";
        static final String KEY_PRICE = "price";
        static final String KEY_SDKVERSION = "asv";
        static final String KEY_ERRORCODE = "errorCode";
        static final String KEY_CUR = "cur";
        static final String KEY_RATIO = "ratio";
        static final String KEY_CONTEXT = "context";
        static final String KEY_OPERATOR = "opr";
        static final String KEY_GAID = "gaid";
        static final String KEY_TAGID = "tagId";
        /**
         * Has the same value "ex" as Analytics.KEY_EX.
         */
        static final String KEY_EX = "ex";
        static final String KEY_DSP = "dsp";
        static final String KEY_ERRORINFO = "errorInfo";
        /**
         * AdReportBean.toString passes this to DspConfigManager.isReportFiltered to decide whether
         * mAdResourceData is written.
         */
        static final String KEY_ADS_SOURCE = "ads";
        static final String KEY_PLACEMENTID = "placementid";
        static final String KEY_DCID = "dcid";
        static final String KEY_ACCTYPE = "acctype";
        static final String KEY_COST = "cost";
        static final String KEY_ADINFO = "adinfo";
        static final String KEY_REASON = "reason";
        static final String KEY_ADSCOUNT = "adsCnt";
        static final String KEY_STATUS = "status";
        static final String KEY_IS_STOP_BID = "isStopBid";
        static final String KEY_PRICE_TYPE = "pt";

        static final String KEY_DSPSTATUS = "dspStatus";
        static final String KEY_LATENCY = "latency";
        static final String KEY_LATENCY_1 = "latency1";
        static final String KEY_SESSION_FROM = "sessionFrom";
        static final String KEY_REQUEST_ID = "requestId";

        /**
         * 广告是否超时
         */
        static final String KEY_IS_TIMEOUT = "istimeout";

        static final String KEY_WIN_BIDDER = "winBidder";

        static final String KEY_AUCTION_ID = "auctionId";

        /**
         * 启动耗时
         */
        static final String KEY_ELAPSED_TIME = "elapsed";

        /**
         * styleID
         */

        static final String KEY_STYLE_ID = "styleID";

        static final String KEY_RENDER_TIME = "renderTime";

        /**
         * 实际执行加载广告的时机
         */
        static final String KEY_LOAD_WHEN = "loadWhen";

        /**
         * 是否为本地广告
         */
        static final String KEY_IS_LOCAL_AD = "isLocalAd";

        /**
         * 真实的填充ID
         */
        static final String KEY_REAL_TAG_ID = "realTagId";

        /**
         * 播放次数
         */
        static final String KEY_SHOW_COUNT = "showCount";
    }

    /**
     * These are the keys of the JSON object AdReportResourceHelper builds for each ad. The full
     * form passes null for KEY_SELECTED and an empty string for KEY_ADVERTISER, so both are
     * dropped. The filtered form uses only title, body, iconImg and imageUrl.
     */
    static class Analytics {
        static final String KEY_ID = "id";
        static final String KEY_EX = "ex";
        static final String KEY_SUBTITLE = "subtitle";
        static final String KEY_SELECTED = "selected";
        static final String KEY_RATING = "rating";
        static final String KEY_TITLE = "title";
        static final String KEY_ADVERTISER = "advertiser";
        static final String KEY_CALLTOACTION = "action";
        static final String KEY_BODY = "body";
        static final String KEY_ICON = "iconImg";
        /**
         * Holds a JSON array of image URLs rather than a single string.
         */
        static final String KEY_IMAGES = "imageUrl";

        Analytics() {
        }
    }

    static class ExtraKey {
        static final String KEY_APP_MID = "mid";
        /**
         * 广告是否为预加载
         */
        static final String KEY_AD_IS_PRELOAD = "preload";
    }
}
