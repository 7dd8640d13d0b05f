/*
 * Builder methods take Object so callers can pass any value; each converts it with str or num
 * before writing it. Several method names write the same bean field, so within one builder the
 * last of those calls wins. build returns the bean made from everything set.
 */
package com.xiaomi.miglobaladsdk.report;

/**
 * The builder the new mediation core reports with. It fills an AdReportBean: each setter goes to
 * the bean field of the same meaning, and the rest (extras, params and flags the bean has no
 * field for) go into the bean's custom map, which AdReportTask sends in the "context" JSON.
 */
public class ReportEvent {
    private ReportEvent() {
    }

    public static class ReportBuilder {
        /**
         * Every setter writes straight into this one bean builder, and ReportBuilder keeps no
         * other state.
         */
        private final AdReportBean.Builder b = new AdReportBean.Builder();

        /**
         * Null stays null rather than becoming the text "null"; anything else uses its
         * String.valueOf form, so 12L becomes "12".
         */
        private static String str(Object v) {
            return v == null ? null : String.valueOf(v);
        }

        /**
         * Numbers pass through unchanged, and anything else is parsed as a whole number. Text that
         * does not parse gives 0, which includes null (read as "null") and decimals such as "1.5".
         */
        private static Number num(Object v) {
            if (v instanceof Number) {
                return (Number) v;
            }
            try {
                return Long.valueOf(String.valueOf(v));
            } catch (NumberFormatException e) {
                return 0;
            }
        }

        /**
         * Every extra is stored as text, so 5 is sent as "5"; a null value is passed on as null.
         */
        public ReportBuilder addExtra(String key, Object v) {
            b.setCustomMap(key, str(v));
            return this;
        }

        /**
         * putParam and addParam behave exactly like addExtra.
         */
        public ReportBuilder putParam(String key, Object v) {
            return addExtra(key, v);
        }

        public ReportBuilder addParam(String key, Object v) {
            return addExtra(key, v);
        }

        /**
         * setEventType, setAction and setEventName all write the event name, and the last one
         * called wins.
         */
        public ReportBuilder setEventType(Object v) {
            b.event(str(v));
            return this;
        }

        public ReportBuilder setAction(Object v) {
            b.event(str(v));
            return this;
        }

        public ReportBuilder setEventName(Object v) {
            b.event(str(v));
            return this;
        }

        /**
         * setPositionId and setPosId write the same position field.
         */
        public ReportBuilder setPositionId(Object v) {
            b.positionId(str(v));
            return this;
        }

        public ReportBuilder setPosId(Object v) {
            b.positionId(str(v));
            return this;
        }

        /**
         * setAdTypeName and setDspName both write the bean's adType.
         */
        public ReportBuilder setAdTypeName(Object v) {
            b.adType(str(v));
            return this;
        }

        public ReportBuilder setDspName(Object v) {
            b.adType(str(v));
            return this;
        }

        public ReportBuilder setPlacementId(Object v) {
            b.placementId(str(v));
            return this;
        }

        public ReportBuilder setDcId(Object v) {
            b.dcId(str(v));
            return this;
        }

        public ReportBuilder setDcid(Object v) {
            b.dcId(str(v));
            return this;
        }

        /**
         * setErrorCode and setLoadState both write the error field, so whichever is called later
         * overwrites the other.
         */
        public ReportBuilder setErrorCode(Object v) {
            b.error(str(v));
            return this;
        }

        public ReportBuilder setLoadState(Object v) {
            b.error(str(v));
            return this;
        }

        public ReportBuilder setErrorMessage(Object v) {
            b.errorInfo(str(v));
            return this;
        }

        public ReportBuilder setErrorMsg(Object v) {
            b.errorInfo(str(v));
            return this;
        }

        public ReportBuilder setNoFillReason(Object v) {
            b.reason(str(v));
            return this;
        }

        /**
         * Example: "250" and 250 both give a cost of 250, while "2.5" gives 0.
         */
        public ReportBuilder setDuration(Object v) {
            b.cost(num(v).longValue());
            return this;
        }

        public ReportBuilder setLoadCost(Object v) {
            b.cost(num(v).longValue());
            return this;
        }

        /**
         * intValue wraps values above Integer.MAX_VALUE, so 2147483648L becomes -2147483648.
         */
        public ReportBuilder setElapsed(Object v) {
            b.elapsed(num(v).intValue());
            return this;
        }

        public ReportBuilder setAdsCount(Object v) {
            b.adsCount(num(v).longValue());
            return this;
        }

        public ReportBuilder setLoadSize(Object v) {
            b.adsCount(num(v).longValue());
            return this;
        }

        /**
         * Only the text "true", in any letter case, gives true; null, "1" and "yes" give false.
         */
        public ReportBuilder setPreload(Object v) {
            b.isPreload(Boolean.parseBoolean(str(v)));
            return this;
        }

        public ReportBuilder setLoadWhen(Object v) {
            b.loadWhen(str(v));
            return this;
        }

        /**
         * Parsed like setPreload, so only Boolean.TRUE or "true" in any case mark a timeout.
         */
        public ReportBuilder setLoadTimeout(Object v) {
            b.isTimeOut(Boolean.parseBoolean(str(v)));
            return this;
        }

        /**
         * isLocalAd is numeric, so 1 or "1" give 1, while true or "yes" fail to parse and give 0.
         */
        public ReportBuilder setLocalAd(Object v) {
            b.isLocalAd(num(v).intValue());
            return this;
        }

        public ReportBuilder setWinBidder(Object v) {
            b.mWinBidder(str(v));
            return this;
        }

        public ReportBuilder setStyle(Object v) {
            b.styleID(str(v));
            return this;
        }

        /**
         * From here on the values have no bean field and go into the custom map under fixed keys.
         */
        public ReportBuilder setCacheKey(Object v) {
            return addExtra("cacheKey", v);
        }

        public ReportBuilder setTestAd(Object v) {
            return addExtra("testAd", v);
        }

        /**
         * setPreLoadWhen and setPreloadWhen use keys that differ only in case, so they fill two
         * separate entries.
         */
        public ReportBuilder setPreLoadWhen(Object v) {
            return addExtra("preLoadWhen", v);
        }

        public ReportBuilder setPreloadWhen(Object v) {
            return addExtra("preloadWhen", v);
        }

        public ReportBuilder setUserAction(Object v) {
            return addExtra("userAction", v);
        }

        public ReportBuilder setExtraInfo(Object v) {
            return addExtra("extraInfo", v);
        }

        public ReportBuilder setAutoLoad(Object v) {
            return addExtra("autoLoad", v);
        }

        public ReportBuilder setBucketTag(Object v) {
            return addExtra("bucketTag", v);
        }

        public ReportBuilder setBidDsp(Object v) {
            return addExtra("bidDsp", v);
        }

        public ReportBuilder setCountType(Object v) {
            return addExtra("countType", v);
        }

        public ReportBuilder setDelay(Object v) {
            return addExtra("delay", v);
        }

        public ReportBuilder setGetAdState(Object v) {
            return addExtra("getAdState", v);
        }

        public ReportBuilder setMediaExplds(Object v) {
            return addExtra("mediaExplds", v);
        }

        public ReportBuilder setViewWhen(Object v) {
            return addExtra("viewWhen", v);
        }

        public AdReportBean build() {
            return b.build();
        }
    }
}
