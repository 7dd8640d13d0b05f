/*
 * Turns one SDK native ad and its JSON slot config into a GlobalAdvertisement for display. convert
 * first copies the template numbers, the place id and any settings under the optional "extra"
 * object; this happens even when the ad itself is missing. It then fills the content fields from
 * the ad. getAdType reduces the ad's type name to a small integer, which both convert and
 * NativeAdManager use, and AdSourceNames turns that integer into a source label. As a side effect,
 * a positive scanSeconds in the config also updates the app-wide scan time.
 */
package app.ad;

import android.text.TextUtils;
import android.util.Log;

import app.prefs.AppSettings;

import com.miui.global.packageinstaller.Ad.model.GlobalAdvertisement;
import com.miui.global.packageinstaller.Ad.model.Template2PlacementModel;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

abstract class AdConverter {

    /**
     * jsonObject must be non-null, but iNativeAd may be null. There are two early returns: a null
     * ad gives fixed placeholder content, and type 0 gives an object that holds only the config
     * fields and no content.
     */
    static GlobalAdvertisement convert(INativeAd iNativeAd, String placeId, int template, JSONObject jsonObject, int templateBackup) {
        GlobalAdvertisement advertisement = new GlobalAdvertisement();
        advertisement.setTemplate(template);
        advertisement.setTemplateBackup(templateBackup);
        advertisement.setAdPositionId(placeId);

        // Each opt* read below falls back to "", 0 or false when its key is missing, so a partial
        // extra block still sets every field.
        JSONObject extra = jsonObject.optJSONObject("extra");
        if (extra != null) {
            advertisement.setButton(extra.optString("button"));
            int scanSeconds = extra.optInt("scanSeconds");
            advertisement.setScanSeconds(scanSeconds);
            advertisement.setButtonOpen(extra.optString("buttonOpen"));
            advertisement.setButtonOpenColor(extra.optString("buttonOpenColor"));
            advertisement.setFontSize(extra.optInt("fontSize"));
            advertisement.setAutoOpen(extra.optBoolean("autoOpen"));
            advertisement.setAllowLocal(extra.optString("allowLocal"));
            advertisement.setButtonColor(extra.optString("buttonColor"));
            advertisement.setBrowserOpen(extra.optBoolean("browserOpen"));
            advertisement.setEnableABTest(extra.optBoolean("enableABTest"));
            // Each entry becomes one model: {"template":2,"placement":["a","b"]} gives template 2
            // with placements [a, b]. Entries that are not objects are skipped. The model list is
            // set only when the array exists.
            JSONArray t2a = extra.optJSONArray("template2placement");
            List<Template2PlacementModel> temList = new ArrayList<>();
            if (t2a != null) {
                for (int i = 0; i < t2a.length(); i++) {
                    Template2PlacementModel model = new Template2PlacementModel();
                    JSONObject t2b = t2a.optJSONObject(i);
                    if (t2b == null) {
                        continue;
                    }
                    model.setTemplate(t2b.optInt("template"));
                    List<String> placements = new ArrayList<>();
                    JSONArray jArray = t2b.optJSONArray("placement");
                    for (int k = 0; jArray != null && k < jArray.length(); k++) {
                        // Each element is cast to String, so a non-string placement makes the cast
                        // throw.
                        placements.add((String) jArray.opt(k));
                    }
                    model.setPlacement(placements);
                    temList.add(model);
                }
                advertisement.setTemplate2placementModel(temList);
            }
            // A zero or negative value, including a missing key, leaves the stored scan time
            // unchanged.
            if (scanSeconds > 0) {
                AppSettings.getInstance().setScanTime(scanSeconds);
            }
        }

        // With no ad, the object gets type 1, id 0 and fixed test text and images, and the third
        // image slot stays null.
        if (iNativeAd == null) {
            Log.d("GPI_Converter", "iNativeAd　= null");
            advertisement.setGlobalADType(1);
            advertisement.setObject(iNativeAd);
            advertisement.setId(0);
            advertisement.setCta("Install Now");
            String iconurl = "https://static.xx.fbcdn.net/rsrc.php/v3/y2/r/HgxmyzKUI9r.png";
            String imgurl = "https://static.xx.fbcdn.net/rsrc.php/v3/y9/r/wXMeDHBDwGH.png";
            advertisement.setTitle("Facebook Test Ad");
            advertisement.setSummary("Your ad integration works. Woohoo!");
            advertisement.setMultiImgUrls(new String[]{iconurl, imgurl, null});
            return advertisement;
        }

        int type = getAdType(iNativeAd);
        // sourceNames has no entry for type 0, so the source stays null for unknown types.
        advertisement.setSource((String) AdSourceNames.sourceNames.get(type));

        if (type == 0) {
            Log.d("GPI_Converter", "unknown type");
            return advertisement;
        }

        Log.d("GPI_Converter", "convert " + type);

        advertisement.setGlobalADType(type);
        advertisement.setObject(iNativeAd);
        advertisement.setId(iNativeAd.getAdPriorityIndex());
        advertisement.setCta(iNativeAd.getAdCallToAction());

        // Slot 0 holds the icon and slot 1 the cover image; slot 2 is left null.
        String[] imageUrls = new String[3];
        imageUrls[0] = iNativeAd.getAdIconUrl();
        imageUrls[1] = iNativeAd.getAdCoverImageUrl();
        advertisement.setTitle(iNativeAd.getAdTitle());
        String body = iNativeAd.getAdBody();
        // A null body leaves the summary unset rather than empty.
        if (body != null) {
            advertisement.setSummary(body.trim());
        }
        advertisement.setMultiImgUrls(imageUrls);
        return advertisement;
    }

    /**
     * Checks substrings in a fixed order and returns on the first match, so a name containing both
     * "fb" and "mi" maps to 1. A null or empty name, or one that matches none, gives 0.
     */
    public static int getAdType(INativeAd bean) {
        int adType = 0;
        String adTypeName = bean.getAdTypeName();
        Log.d("GPI_Converter", "type=" + adTypeName);
        if (!TextUtils.isEmpty(adTypeName)) {
            if (adTypeName.contains("fb")) {
                adType = 1;
            } else if (adTypeName.contains("mi")) {
                adType = 4;
            } else if (adTypeName.contains("mt")) {
                adType = 5;
            } else if (adTypeName.contains("yd")) {
                adType = 6;
            }
        }
        return adType;
    }
}
