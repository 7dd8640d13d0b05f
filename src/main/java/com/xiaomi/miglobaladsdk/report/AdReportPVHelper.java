/*
 * Keeps two process-wide lookup tables keyed by string behind a lazily created singleton. One maps
 * keys to request times wrapped in RequestInfoBean, and the other maps keys to plain long values.
 * getInstance uses double-checked locking on a volatile field so that one instance is created. The
 * maps themselves are plain HashMaps with no locking, so callers on several threads must order
 * their access themselves.
 */
package com.xiaomi.miglobaladsdk.report;

import java.util.HashMap;

public class AdReportPVHelper {
    private static volatile AdReportPVHelper mAdReportPVHelper;
    private HashMap<String, RequestInfoBean> reqMap = new HashMap<>();
    private HashMap<String, Long> pvMap = new HashMap<>();

    private AdReportPVHelper() {

    }

    public static AdReportPVHelper getInstance() {
        if (mAdReportPVHelper == null) {
            synchronized (AdReportPVHelper.class) {
                if (mAdReportPVHelper == null) {
                    mAdReportPVHelper = new AdReportPVHelper();
                }
            }
        }
        return mAdReportPVHelper;
    }

    public void pvMapClear() {
        pvMap.clear();
    }

    public boolean pvMapContains(String key) {
        return pvMap.containsKey(key);
    }

    /**
     * Unboxes the stored Long, so a missing key throws NullPointerException. Check pvMapContains
     * first.
     */
    public long pvMapGet(String key) {
        return pvMap.get(key);
    }

    public void pvMapPut(String key, long value) {
        pvMap.put(key, value);
    }

    public void pvMapRemove(String key) {
        pvMap.remove(key);
    }

    public void reqMapClear() {
        reqMap.clear();
    }

    public boolean reqMapContains(String key) {
        return reqMap.containsKey(key);
    }

    public RequestInfoBean reqMapGet(String key) {
        return reqMap.get(key);
    }

    public void reqMapPut(String key, RequestInfoBean value) {
        reqMap.put(key, value);
    }

    public void reqMapRemove(String key) {
        reqMap.remove(key);
    }

    public static class RequestInfoBean {
        private long reqTime;

        public RequestInfoBean(long reqTime) {
            this.reqTime = reqTime;
        }

        public long getReqTime() {
            return reqTime;
        }
    }
}
