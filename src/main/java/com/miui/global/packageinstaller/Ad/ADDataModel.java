/*
 * Turns an ad-server JSON response into a model that holds the channel, display type, more-apps
 * mode, a list of Advertisement objects and an ad type string. The static create method reads the
 * top-level fields, then walks the "data" array up to twice. The first pass runs only when a
 * native ad object is supplied; it builds entries of type 001 and registers each one with
 * NativeAdManager for dislike callbacks. If that pass yields nothing, a second pass tries entries
 * of type 003. Callers get null for an empty array, and otherwise a model whose getAdType is
 * "001", "003" or the empty string when nothing was built.
 */
package com.miui.global.packageinstaller.Ad;

import app.ad.NativeAdManager;

import android.util.Log;

import com.miui.global.packageinstaller.Ad.model.Advertisement;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ADDataModel {

    /**
     * Entry type codes matched against each array element's "type" field; create prefers 001
     * entries and turns to 003 only when no 001 entry was built.
     */
    public static final String TYPE_ADVERTISEMENT = "001";
    public static final String TYPE_ACTIVITY = "003";

    public static final String PARAM_CHANNEL = "channel";
    private static final String TAG = ADDataModel.class.getSimpleName();
    private static final String PARAM_SETTING = "setting";

    /**
     * Values expected in the response's disPlayType field. A response without that field ends up
     * with 0, not the field default of 2, because create always overwrites the field with the
     * optInt result.
     */
    public static final int AD_DISPLAY_TYPE_SCANNING = 1;
    public static final int AD_DISPLAY_TYPE_SCAN_FINISHED = 2;

    /**
     * Default for moreAppsDisplayMode, and also the value used when the response has no
     * MoreAppsDisplayMode key.
     */
    public static final int MORE_APP_DISPLAY_MODE_NO_AD = 1;

    /**
     * The response must be non-null. A JSONException is thrown when it has no "data" array or an
     * element of that array is not an object. Example: data of [{type:"003"},{type:"001"}] with
     * adData null skips the first loop entirely, so only the 003 entry is tried.
     */
    public static ADDataModel create(JSONObject response, INativeAd adData) throws JSONException {
        ADDataModel adDataModel = new ADDataModel();
        JSONArray adJsonArray = response.getJSONArray("data");
        // An empty array gives null rather than an empty model, so callers must check for null.
        if (adJsonArray.length() <= 0) {
            Log.d(TAG, "ADDataModel jsonArray ==null");
            return null;
        } else {
            Log.d(TAG, "ADDataModel jsonArray !=null");
        }
        // The key is spelled "disPlayType" with this exact casing; optInt returns 0 when it is
        // absent.
        int displayType = response.optInt("disPlayType");
        adDataModel.setChannel(response.optString("channel"));
        adDataModel.setDisPlayType(displayType);

        adDataModel.setMoreAppsDisplayMode(response.optInt("MoreAppsDisplayMode", MORE_APP_DISPLAY_MODE_NO_AD));
        int length = adJsonArray.length();
        if (length == 0) {
            Log.d(TAG, "ADDataModel length = 0");
            return null;
        }
        // Advertisement entries need the SDK native ad object, so without it the first pass is
        // skipped and the model can only be filled from activity entries.
        if (adData != null) {
            Log.d(TAG, "ADDataModel adData !=null" );
            for (int i = 0; i < length; i++) {
                JSONObject adJsonObject = adJsonArray.getJSONObject(i);
                String type = adJsonObject.optString("type");
                int template = adJsonObject.optInt("template");
                // Passed on to Advertisement.create as the backup template; optInt gives 0 when
                // the key is absent.
                int template_backup = adJsonObject.optInt("template_backup");
                JSONObject data = adJsonObject.optJSONObject("data");
                if (ADDataModel.TYPE_ADVERTISEMENT.equals(type)) {
                    Advertisement ad = Advertisement.create(type, data,adData,template_backup);
                    // The built object is handed to the manager as its dislike listener, so the
                    // type that buildAdvertisement returns has to implement
                    // NativeAdManager.DislikeListener.
                    NativeAdManager.getInstance().registerDislikeCallback(adData, (NativeAdManager.DislikeListener) ad);
                    if (ad != null) {
                        adDataModel.addAdvertisement(ad);
                        // Every successfully built entry is appended in array order, so several
                        // 001 entries all end up in the list.
                        adDataModel.setAdType(ADDataModel.TYPE_ADVERTISEMENT);
                    }
                }
            }
        }

        // Fall back to activity entries when no advertisement could be built
        if (adDataModel.getAdvertisements().size() <= 0) {
            for (int i = 0; i < length; i++) {
                JSONObject adJsonObject = adJsonArray.getJSONObject(i);
                String type = adJsonObject.optString("type");
                JSONObject data = adJsonObject.optJSONObject("data");
                if (ADDataModel.TYPE_ACTIVITY.equals(type)) {
                    // Activity entries are always created with a backup template of 0.
                    Advertisement ad = Advertisement.create(type, data,adData,0);
                    if (ad != null) {
                        adDataModel.addAdvertisement(ad);
                        // mAdType starts as "", so this equals call sees null only if
                        // setAdType(null) was called earlier.
                        if (!adDataModel.getAdType().equals(ADDataModel.TYPE_ADVERTISEMENT)) {
                            adDataModel.setAdType(ADDataModel.TYPE_ACTIVITY);
                        }
                    }
                }
            }
        }
        return adDataModel;
    }

    public void addAdvertisement(Advertisement ad) {
        mAdvertisements.add(ad);
    }

    /**
     * create fills only the channel, display type, more-apps mode, ad type and list; the other
     * strings stay null unless their setters are called.
     */
    private String channel;
    private String mAdType = "";

    private String tn;
    private String dataVersion;
    private String lang;
    private String layoutId;
    private String layoutFormat;
    private String isOverseaChannel;
    /**
     * getAdvertisements returns this list itself, so callers share it and can change it.
     */
    private List<Advertisement> mAdvertisements = new ArrayList<>();

    private int disPlayType = AD_DISPLAY_TYPE_SCAN_FINISHED;
    private int moreAppsDisplayMode = MORE_APP_DISPLAY_MODE_NO_AD;

    public String getAdType() {
        return mAdType;
    }

    public List<Advertisement> getAdvertisements() {
        return mAdvertisements;
    }

    public String getChannel() {
        return channel;
    }

    public String getDataVersion() {
        return dataVersion;
    }

    public int getDisPlayType() {
        return disPlayType;
    }

    public String getIsOverseaChannel() {
        return isOverseaChannel;
    }

    public String getLang() {
        return lang;
    }

    public String getLayoutFormat() {
        return layoutFormat;
    }

    public String getLayoutId() {
        return layoutId;
    }

    public int getMoreAppsDisplayMode() {
        return moreAppsDisplayMode;
    }

    public String getTn() {
        return tn;
    }

    public void setAdType(String mAdType) {
        this.mAdType = mAdType;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public void setDataVersion(String dataVersion) {
        this.dataVersion = dataVersion;
    }

    public void setDisPlayType(int disPlayType) {
        this.disPlayType = disPlayType;
    }

    public void setIsOverseaChannel(String isOverseaChannel) {
        this.isOverseaChannel = isOverseaChannel;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public void setLayoutFormat(String layoutFormat) {
        this.layoutFormat = layoutFormat;
    }

    public void setLayoutId(String layoutId) {
        this.layoutId = layoutId;
    }

    public void setMoreAppsDisplayMode(int moreAppsDisplayMode) {
        this.moreAppsDisplayMode = moreAppsDisplayMode;
    }

    public void setTn(String tn) {
        this.tn = tn;
    }
}
