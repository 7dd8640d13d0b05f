/*
 * Shared constants for the ad SDK: config request codes, millisecond time units, per-source cache
 * lifetimes, short placement keys for each network and ad format, and helpers that pick or
 * classify those keys. Most keys are a short network prefix plus a format suffix (r rewarded
 * video, i interstitial, b banner, nb native banner, o app open), and AdInspector imports them all
 * statically to build its network placement lists. isFaceBook relies on the shared prefix, while
 * the two isXxxAdType helpers compare whole keys.
 */
package com.xiaomi.miglobaladsdk;

import java.util.ArrayList;
import java.util.List;

public final class Const {
    public static final int VERSION = 5120000;
    public static final String CHANNEL = "overseaSdkAd";
    public static final String TAG = "MIADSDK";
    public static final String AD_CONFIG_HOST_DESTINATION ="api.ad.intl.xiaomi.com";
    public static final String TEST_AD_CONFIG_HOST_DESTINATION ="test.ad.intl.xiaomi.com";
    public static final String DEFAULT_USERINFO="alpha";
    public static final int DEFAULT_AD_SIZE = 1;
    /**
     * -1 marks an unset long or int value, since real values here are not negative.
     */
    public static final long DEFAULT_LONG_VALUE = -1;
    public static final int DEFAULT_INT_VALUE = -1;
    /**
     * AdNetwork.matchesPlacement splits on the same underscore, so keys such as "fb_l" or
     * "mi_local" reduce to their network prefix there.
     */
    public static final String DSP_NAME_SPILT = "_";
    public static final int DEFAULT_DSP_PARALLELISM_DEGREE = -1;
    /**
     * Units are milliseconds: ONE_MINUTE is 1000 × 60 = 60,000 and ONE_HOUR is 60,000 × 60 =
     * 3,600,000.
     */
    public static final long ONE_SECOND = 1000L;
    public static final long ONE_MINUTE = ONE_SECOND * 60L;
    public static final long ONE_HOUR = ONE_MINUTE * 60L;
    /**
     * Holds the codes of the single-type arrays below except the style code "6"; CONFIG_TYPE_INIT
     * takes "1" together with "7".
     */
    public static final String[] CONFIG_TYPE_ALL = new String[]{"1","3","4","5","7"};

    public static final String[] CONFIG_TYPE_DSP = new String[]{ "1"};
    public static final String[] CONFIG_TYPE_REPORT = new String[]{ "3"};
    public static final String[] CONFIG_TYPE_LOGEVENTS = new String[]{ "4"};
    public static final String[] CONFIG_TYPE_SETTINGS = new String[]{ "5"};
    public static final String[] CONFIG_STYLE_SETTINGS = new String[]{ "6"};
    public static final String[] CONFIG_TYPE_INIT = new String[]{ "1", "7"};

    /**
     * adSize 1 (DEFAULT_AD_SIZE) gives KEY_MI_LOCAL and 2 gives KEY_MSA_LOCAL. Any other size
     * returns platformEnum unchanged, null included, so getDspKey("fb", 3) returns "fb".
     */
    public static String getDspKey(String platformEnum, int adSize) {
        String dsp;
        if (adSize == Const.DEFAULT_AD_SIZE) {
            dsp = KEY_MI_LOCAL;
        } else if (adSize == 2) {
            dsp = KEY_MSA_LOCAL;
        } else {
            dsp = platformEnum;
        }
        return dsp;
    }


    /**
     * Builds a new list on every call, with the production host first and the test host second.
     */
    public static List<String> getDomainList() {
        List<String> domainList = new ArrayList<>();
        domainList.add(AD_CONFIG_HOST_DESTINATION);
        domainList.add(TEST_AD_CONFIG_HOST_DESTINATION);
        return domainList;
    }

    public static final String VALUE_APP_KEY = "MiAdSdk_i18n";
    public static final int FACEBOOK_NO_REPORT_PT = 0;

    public static final String KEY_APP = "app";
    public static final String KEY_MP = "mp";
    public static final String KEY_MP_REWARDED_VIDEO = "mpr";
    public static final String KEY_MP_INTERSTITIAL = "mpi";
    public static final String KEY_MP_BANNER = "mpb";
    public static final String KEY_MP_NATIVE_BANNER = "mpnb";
    public static final String KEY_YD = "yd";
    public static final String KEY_YD_APP_OPEN = "ydo";
    public static final String KEY_YD_REWARDED_VIDEO = "ydr";
    public static final String KEY_YD_INTERSTITIAL = "ydi";
    public static final String KEY_YD_NATIVE_BANNER = "ydnb";
    public static final String KEY_PG = "pg";
    public static final String KEY_PG_APP_OPEN = "pgo";
    public static final String KEY_PG_REWARDED_VIDEO = "pgr";
    public static final String KEY_PG_INTERSTITIAL = "pgi";
    public static final String KEY_PG_BANNER = "pgb";
    public static final String KEY_GOOGLE_INSTREAM = "gis";
    public static final String KEY_GOOGLE_AUDIO = "gga";
    public static final String KEY_ADSENSE_BANNER = "asb";
    public static final String KEY_TT_AUDIO = "tta";
    public static final String KEY_AS = "as";
    public static final String KEY_FB = "fb";
    /**
     * These keys contain an underscore, so placement matching reduces all three to "fb".
     */
    public static final String KEY_FB_L = "fb_l";
    public static final String KEY_FB_H = "fb_h";
    public static final String KEY_FB_B = "fb_b";
    public static final String KEY_FB_INSTREAM = "fbis";
    public static final String KEY_KEYWORDS = "keywords";
    public static final String KEY_TJ = "tj";
    public static final String KEY_CB = "cb";
    public static final String KEY_VG = "vg";
    public static final String KEY_AC_BANNER = "acb";
    public static final String KEY_AC_INTERSTITIAL = "aci";
    public static final String KEY_TJ_REWARDED_VIDEO = "tjr";
    public static final String KEY_CB_REWARDED_VIDEO = "cbr";
    public static final String KEY_VG_REWARDED_VIDEO = "vgr";
    public static final String KEY_AC_REWARDED_VIDEO = "acr";
    public static final String KEY_MT = "mt";
    public static final String KEY_MT_REWARDED_VIDEO = "mtr";
    public static final String KEY_MT_INTERSTITIAL = "mti";
    public static final String KEY_MT_NATIVE_BANNER = "mtnb";
    public static final String KEY_MT_BANNER = "mtb";
    public static final String KEY_UT = "ut";
    public static final String KEY_UT_REWARDED_VIDEO = "utr";
    public static final String KEY_UT_INTERSTITIAL = "uti";
    public static final String KEY_UT_BANNER = "utb";
    public static final String KEY_TJ_INTERSTITIAL = "tji";
    public static final String KEY_CB_INTERSTITIAL = "cbi";
    public static final String KEY_VG_INTERSTITIAL = "vgi";
    public static final String KEY_AB = "ab";
    public static final String KEY_AB_REWARDED_VIDEO = "abr";
    public static final String KEY_AB_APP_OPEN = "abo";
    public static final String KEY_AB_INTERSTITIAL = "abi";
    public static final String KEY_AB_BANNER = "abb";
    public static final String KEY_AB_NATIVE_BANNER = "abnb";
    public static final String KEY_DISABLE_LIST = "disableList";
    public static final String KEY_STYLE_LIST = "styleList";

    public static final String KEY_FB_INTERSTITIAL = "fbi";
    public static final String KEY_FB_BANNER = "fbb";
    public static final String KEY_FB_REWARDED_VIDEO = "fbr";
    public static final String KEY_FB_NATIVE_BANNER = "fbnb";
    public static final String KEY_IRS = "irs";
    public static final String KEY_IRS_BANNER = "irsb";
    public static final String KEY_IRS_REWARDED_VIDEO = "irsr";
    public static final String KEY_IRS_INTERSTITIAL = "irsi";
    public static final String KEY_MI = "mi";
    public static final String KEY_MI_REWARDED_VIDEO = "mir";
    public static final String KEY_MI_INTERSTITIAL = "mii";
    public static final String KEY_MI_BANNER = "mib";
    public static final String KEY_MI_NATIVE_BANNER = "minb";
    public static final String KEY_MI_APP_OPEN = "mio";
    /**
     * Local keys chosen by getDspKey for sizes 1 and 2 rather than taken from a network's
     * placement list.
     */
    public static final String KEY_MI_LOCAL = "mi_local";
    public static final String KEY_MSA_LOCAL = "msa_local";
    public static final String KEY_AL = "al";
    public static final String KEY_AL_BANNER = "alb";
    public static final String KEY_AL_APP_OPEN = "alo";
    public static final String KEY_AL_INTERSTITIAL = "ali";
    public static final String KEY_AL_REWARDED_VIDEO = "alr";
    public static final String KEY_AZ = "az";
    public static final String KEY_AMZ_INTERSTITIAL = "azi";
    public static final String KEY_AMZ_BANNER = "azb";
    public static final String KEY_AMZ_VIDEO_INTERSTITIAL = "aziv";

    public static final String KEY_LASTMODIFIED = "lastmodified";
    public static final String KEY_VERSIONCODE = "version";
    public static final String KEY_MESSAGE = "message";
    public static final String KEY_STATUS = "status";
    public static final String KEY_LAST_UPDATE_TIME = "lastUpdateTime";
    public static final String KEY_CT = "ct";
    public static final String KEY_CACHETIME = "cacheTime";

    /**
     * Same string as KEY_VERSIONCODE, so request and response maps use one "version" key.
     */
    public static final String KEY_REQUEST_VERSION = "version";
    public static final String KEY_REQUEST_APPKEY = "appKey";
    public static final String KEY_REQUEST_CLIENTINFO = "clientInfo";

    /**
     * Cache lifetimes in milliseconds for each source; for example ADSENSE is 48 × 60,000 =
     * 2,880,000 and PANGLE_OPEN is 48 × 3,600,000 = 172,800,000.
     */
    public static final class cacheTime {
        public static final long min_cache_time = 30L * ONE_MINUTE;
        public static final long google = ONE_HOUR;
        public static final long facebook_rewarded_video = ONE_HOUR;
        public static final long admob = ONE_HOUR;
        public static final long facebook = 30L * ONE_MINUTE;
        public static final long TRITON = ONE_HOUR;
        public static final long MOPUB = ONE_HOUR;
        public static final long ADSENSE = 48L * ONE_MINUTE;
        public static final long MI_OPEN = 24L * ONE_HOUR;
        public static final long PANGLE = ONE_HOUR;
        public static final long YANDEX_OPEN = ONE_HOUR * 24L;
        public static final long PANGLE_OPEN = ONE_HOUR * 48L;
        public static final long ADMOB_APP_OPEN = ONE_HOUR * 4L;
        public static final long VUNGLE = ONE_HOUR;
        public static final long TAPJOY = ONE_HOUR;
        public static final long CHARTBOOST = ONE_HOUR;
        public static final long ironsource = ONE_HOUR;
        public static final long ADCOLONY = ONE_HOUR;
        /**
         * Division first is exact here: 3,600,000 / 60 = 60,000, then × 40 = 2,400,000 ms, which
         * is 40 minutes.
         */
        public static final long mi = ONE_HOUR / 60 * 40L;
    }

    public static enum AdType {
        NATIVE,
        BANNER,
        VIDEO,
        INTERSTITIAL,
    }

    public static final int ADMOB_PT = 3;
    public static final int ADMOB_PT_NULL = 4;
    public static final int COLUMBUS_PT = 5;

    /**
     * Lowercases the name with the default locale, then tests the "fb" prefix, so "FBI", "fbnb"
     * and "fb_l" all give true and null gives false.
     */
    public static boolean isFaceBook(String dspName){
        return dspName!=null && dspName.toLowerCase().startsWith(KEY_FB);
    }

    /**
     * Exact, case-sensitive match against interstitial keys, including networks not listed in
     * AdInspector; null gives false, and "fb_l" or "FBI" also give false.
     */
    public static boolean isInterstitialAdType(String adType) {
        if (adType == null) return false;
        return (KEY_FB_INTERSTITIAL.equals(adType)
                || KEY_MI_INTERSTITIAL.equals(adType)
                || KEY_PG_INTERSTITIAL.equals(adType)
                || KEY_UT_INTERSTITIAL.equals(adType)
                || KEY_AC_INTERSTITIAL.equals(adType)
                || KEY_MP_INTERSTITIAL.equals(adType)
                || KEY_YD_INTERSTITIAL.equals(adType)
                || KEY_CB_INTERSTITIAL.equals(adType)
                || KEY_TJ_INTERSTITIAL.equals(adType)
                || KEY_VG_INTERSTITIAL.equals(adType)
                || KEY_MT_INTERSTITIAL.equals(adType)
                || KEY_AL_INTERSTITIAL.equals(adType)
                || KEY_IRS_INTERSTITIAL.equals(adType)
                || KEY_AB_INTERSTITIAL.equals(adType)
                || KEY_AMZ_INTERSTITIAL.equals(adType)
                || KEY_AMZ_VIDEO_INTERSTITIAL.equals(adType));
    }

    /**
     * Compares the argument with whole rewarded-video keys, the same way as isInterstitialAdType;
     * null, unknown or upper-case values give false.
     */
    public static boolean isRewardedVideoAdType(String unitId) {
        if (unitId == null) return false;
        return (KEY_FB_REWARDED_VIDEO.equals(unitId)
                || KEY_MI_REWARDED_VIDEO.equals(unitId)
                || KEY_PG_REWARDED_VIDEO.equals(unitId)
                || KEY_MP_REWARDED_VIDEO.equals(unitId)
                || KEY_UT_REWARDED_VIDEO.equals(unitId)
                || KEY_YD_REWARDED_VIDEO.equals(unitId)
                || KEY_CB_REWARDED_VIDEO.equals(unitId)
                || KEY_MT_REWARDED_VIDEO.equals(unitId)
                || KEY_AC_REWARDED_VIDEO.equals(unitId)
                || KEY_VG_REWARDED_VIDEO.equals(unitId)
                || KEY_AL_REWARDED_VIDEO.equals(unitId)
                || KEY_IRS_REWARDED_VIDEO.equals(unitId)
                || KEY_AB_REWARDED_VIDEO.equals(unitId)
                || KEY_CB_REWARDED_VIDEO.equals(unitId)
                || KEY_TJ_REWARDED_VIDEO.equals(unitId)
                || KEY_UT_REWARDED_VIDEO.equals(unitId));
    }
}
