/*
 * Turns a list of native ads into a JSON array string for a report, one object per ad. The
 * one-argument overload writes the full detail set. The three-argument overload writes only title,
 * body, icon and images, and does so only for VIEW or CLICK events whose DSP passes
 * DspConfigManager.isReportFilteredFor. Both overloads skip ads whose object comes back null and
 * return "[]" for a null or empty list. The two setWithoutEmpty helpers keep absent values out of
 * the objects instead of writing null or empty strings.
 */
package com.xiaomi.miglobaladsdk.report;

import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdReportResourceHelper {

    /**
     * Returns null for a null ad, or when a JSONException escapes from a direct put. A null result
     * drops that ad from the array.
     */
    private static JSONObject getINativeAdDetailsJsonObject(INativeAd nativeAd) {
        JSONObject rs = null;
        if (nativeAd == null) {
            return null;
        }
        try {
            rs = new JSONObject();
            setLongWithoutEmpty(rs, AdReportConst.Analytics.KEY_ID, nativeAd.getAdId());
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_EX, nativeAd.getAdEx());
            // setLongWithoutEmpty drops a null value, so no "selected" key is written. The empty
            // advertiser below is dropped the same way.
            setLongWithoutEmpty(rs, AdReportConst.Analytics.KEY_SELECTED, null);
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_TITLE, nativeAd.getAdTitle());
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_SUBTITLE, nativeAd.getAdSocialContext());

            // Put without the emptiness check the other fields get. If it throws JSONException,
            // the whole object is discarded.
            rs.put(AdReportConst.Analytics.KEY_RATING, nativeAd.getAdStarRating());

            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_ADVERTISER, "");
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_CALLTOACTION, nativeAd.getAdCallToAction());
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_BODY, nativeAd.getAdBody());
            setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_ICON, nativeAd.getAdIconUrl());
            // images 为可拓展数组，目前只放一项
            JSONArray imageUrlArray = new JSONArray();
            String imageUrl = nativeAd.getAdCoverImageUrl();
            if (!TextUtils.isEmpty(imageUrl)) {
                imageUrlArray.put(imageUrl);
            }
            // Written even when empty, so every object carries an imageUrl array.
            rs.put(AdReportConst.Analytics.KEY_IMAGES, imageUrlArray);
            return rs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Returns null, so the ad is omitted, unless the event is exactly "VIEW" or "CLICK" and the
     * DSP check passes for placementDsp. The comparison is case-sensitive, and a null event fails
     * it.
     */
    private static JSONObject getINativeAdDetailsJsonObject(INativeAd nativeAd, String event, String placementDsp) {
        JSONObject rs = null;
        if (nativeAd == null) {
            return null;
        }
        try {
            // 仅在展示、点击事件且该 DSP 允许采集时记录
            if ("VIEW".equals(event) || "CLICK".equals(event)) {
                if (DspConfigManager.isReportFilteredFor(placementDsp)) {
                    rs = new JSONObject();
                    setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_TITLE, nativeAd.getAdTitle());
                    setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_BODY, nativeAd.getAdBody());
                    setStringWithoutEmpty(rs, AdReportConst.Analytics.KEY_ICON, nativeAd.getAdIconUrl());
                    JSONArray imageUrlArray = new JSONArray();
                    String imageUrl = nativeAd.getAdCoverImageUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        imageUrlArray.put(imageUrl);
                    }
                    rs.put(AdReportConst.Analytics.KEY_IMAGES, imageUrlArray);
                    return rs;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static String obtainResourceDataString(List<INativeAd> listnativeAd) {
        JSONArray rs = new JSONArray();
        if (listnativeAd == null || listnativeAd.isEmpty()) {
            return rs.toString();
        }
        for (INativeAd nativeAd : listnativeAd) {
            JSONObject jsonObject = AdReportResourceHelper.getINativeAdDetailsJsonObject(nativeAd);
            if (jsonObject != null) {
                rs.put(jsonObject);
            }
        }
        return rs.toString();
    }

    /**
     * With any other event, or a DSP that fails the check, every ad yields null and the result is
     * "[]".
     */
    public static String obtainResourceDataString(List<INativeAd> listnativeAd, String event, String placementDsp) {
        JSONArray rs = new JSONArray();
        if (listnativeAd == null || listnativeAd.isEmpty()) {
            return rs.toString();
        }
        for (INativeAd nativeAd : listnativeAd) {
            JSONObject jsonObject = AdReportResourceHelper.getINativeAdDetailsJsonObject(nativeAd, event, placementDsp);
            if (jsonObject != null) {
                rs.put(jsonObject);
            }
        }
        return rs.toString();
    }

    /**
     * Skips a null object, an empty name or a null value. A JSONException from put is printed and
     * swallowed, so the field is simply missing.
     */
    private static void setLongWithoutEmpty(JSONObject jsonObject, String name, Long value) {
        if (jsonObject == null || TextUtils.isEmpty(name) || value == null) {
            return;
        }
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Works like setLongWithoutEmpty, except that an empty string value is also skipped.
     */
    private static void setStringWithoutEmpty(JSONObject jsonObject, String name, String value) {
        if (jsonObject == null || TextUtils.isEmpty(name) || TextUtils.isEmpty(value)) {
            return;
        }
        try {
            jsonObject.put(name, value);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
