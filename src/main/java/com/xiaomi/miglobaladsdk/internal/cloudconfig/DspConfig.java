/*
 * extractDspConfig pulls the mediation text out of the server's array, and fromJson turns it into
 * a map from tag id to PlaceConfig. Each PlaceConfig holds its position's settings and one
 * StyleItem per DSP. isValid reuses fromJson, so text counts as valid only when every position
 * parses.
 */
package com.xiaomi.miglobaladsdk.internal.cloudconfig;

import android.text.TextUtils;

import com.xiaomi.utils.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The mediation (ct 1) config: for each ad placement (tag id) its DSP waterfall and settings.
 * The "app" text of the ct 1 entry is {"adPositions":[{"tagId", "dcid", "dsps":[{"dsp",
 * "placementId", "weight", "bidType", "timeout", ...}], ...}]} (each key as the StyleItem field it
 * fills); the DSPs come out in weight order, highest first.
 */
class DspConfig {
    /**
     * Keyed by tag id; a later position with the same tag id replaces the earlier one.
     */
    private final Map<String, PlaceConfig> placeConfigs = new HashMap<>();

    /**
     * A mutable holder filled field by field in parsePlace. Keys absent from the JSON leave the
     * opt defaults of 0, false or "".
     */
    static class PlaceConfig {
        String placeId;
        String dcid;
        String bucketId;
        boolean adPositionClosed;
        boolean carousel;
        boolean smartDrop;
        boolean stopBid;
        int impSize;
        int reqSize;
        int priority;
        int slideInterval;
        int dataPeriod;
        int frequency;
        int retryTimes;
        int impressionRemoveFlag;
        int viewType;
        int showMode;
        int refreshMode;
        String dropDspInfo;
        String extraInfo;
        List<StyleItem> items;

        List<StyleItem> getItems() {
            return items;
        }

        @Override
        public String toString() {
            // Gives the tag id followed directly by the DSP count, so tag "abc" with 3 items
            // prints "abc3".
            return placeId + (items == null ? "[]" : String.valueOf(items.size()));
        }
    }

    Map<String, PlaceConfig> getPlaceConfigs() {
        return placeConfigs;
    }

    /** Null for empty or unparsable text. */
    static DspConfig fromJson(String json) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            // getJSONArray throws when adPositions is missing, so such text yields null rather
            // than an empty config.
            JSONArray positions = new JSONObject(json).getJSONArray("adPositions");
            DspConfig config = new DspConfig();
            for (int i = 0; i < positions.length(); i++) {
                // One bad position, such as one missing tagId or holding a dsps entry without dsp,
                // fails the whole parse and returns null.
                PlaceConfig place = parsePlace(positions.getJSONObject(i));
                config.placeConfigs.put(place.placeId, place);
            }
            return config;
        } catch (Exception e) {
            Logger.e("DspConfig", "DspConfig create error", e);
            return null;
        }
    }

    private static PlaceConfig parsePlace(JSONObject o) throws Exception {
        PlaceConfig p = new PlaceConfig();
        // tagId is the only required key of a position, because getString throws when it is
        // absent.
        p.placeId = o.getString("tagId");
        p.dcid = o.optString("dcid");
        p.bucketId = o.optString("bucketId");
        p.adPositionClosed = o.optBoolean("closed");
        p.carousel = o.optBoolean("carousel");
        p.smartDrop = o.optBoolean("smartDrop");
        p.stopBid = o.optBoolean("stopBid");
        p.impSize = o.optInt("impSize");
        p.reqSize = o.optInt("reqSize");
        p.priority = o.optInt("priority");
        p.slideInterval = o.optInt("slideInterval");
        p.dataPeriod = o.optInt("dataPeriod");
        p.frequency = o.optInt("frequency");
        p.retryTimes = o.optInt("retryTimes");
        p.impressionRemoveFlag = o.optInt("impressionRemove");
        p.viewType = o.optInt("viewType");
        p.showMode = o.optInt("showMode");
        p.refreshMode = o.optInt("refreshMode");
        p.dropDspInfo = o.optString("dropDspInfo");
        p.extraInfo = o.optString("extraInfo");
        p.items = new ArrayList<>();
        JSONArray dsps = o.optJSONArray("dsps");
        // A missing dsps array leaves the item list empty rather than failing.
        for (int i = 0; dsps != null && i < dsps.length(); i++) {
            JSONObject d = dsps.getJSONObject(i);
            String dsp = d.getString("dsp");
            // The DSP's weight becomes the item's ecpm. The timeout value fills both timeoutMillis
            // and timeout, and it turns the timeout on only when above 0. type defaults to the DSP
            // name, waterfall to true, and xoutSwitch and adsCount to 1. adLimit takes the
            // position's parallelism, or -1 when absent. dcid and bucketId are copied from the
            // position.
            p.items.add(new StyleItem.Builder().tagId(p.placeId).dspName(dsp).type(d.optString("type", dsp))
                    .placementId(d.optString("placementId")).ecpm(d.optDouble("weight", 0))
                    .bidType(d.optInt("bidType")).waterfall(d.optBoolean("waterfall", true))
                    .timeoutMillis(d.optInt("timeout")).timeout(d.optInt("timeout"))
                    .timeoutEnabled(d.optInt("timeout") > 0).dcid(p.dcid).bucketId(p.bucketId)
                    .configBucketId(o.optString("configBucketId")).isClosed(d.optBoolean("closed"))
                    .disabled(d.optBoolean("disabled")).highEndProtected(d.optBoolean("highEndProtected"))
                    .price(d.optDouble("price", 0)).currency(d.optString("currency")).priceSource(d.optInt("priceSource"))
                    .xoutMinutes(d.optInt("xoutMinutes")).xoutSwitch(d.optInt("xoutSwitch", 1))
                    .loadPriority(d.optInt("loadPriority")).adLimit(o.optInt("parallelism", -1)).adsCount(d.optInt("adsCount", 1))
                    .loadType(d.optInt("loadType")).async(d.optInt("async")).configBeanExtra(d.optString("extra")).build());
        }
        // The order comes from StyleItem's own compareTo, not from this class.
        Collections.sort(p.items);
        return p;
    }

    /** The DSP config text of a server answer, or "". */
    static String extractDspConfig(String json) {
        // The DSP config is the entry whose ct is "1".
        return extractApp(json, "1");
    }

    static boolean isValid(String json) {
        // Parses the whole config only to test it, and the parsed result is then dropped.
        return fromJson(json) != null;
    }

    /** The "app" of the first entry of the server's [{"ct","app","cacheTime"}] array with that ct. */
    static String extractApp(String json, String ct) {
        // Empty input gives "" without an attempt to parse.
        if (TextUtils.isEmpty(json)) {
            return "";
        }
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject item = array.getJSONObject(i);
                // ct is compared as text through optString, and only the first matching entry
                // counts.
                if (ct.equals(item.optString("ct"))) {
                    return item.optString("app");
                }
            }
        } catch (Exception e) {
            // Unparsable input is logged and then treated like no match, so the method returns "".
            Logger.w("DspConfig", "bad config array");
        }
        return "";
    }
}
