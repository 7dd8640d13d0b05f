/*
 * Static entry points that build a displayable ad from JSON config through AdConverter and restart
 * native ad loading on the shared NativeAdManager.
 */
package app.ad;

import android.util.Log;

import com.miui.global.packageinstaller.Ad.model.Advertisement;
import com.miui.global.packageinstaller.Ad.model.GlobalAdvertisement;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import org.json.JSONObject;

public abstract class InternationalAdHelper {
    public static Advertisement buildAdvertisement(String source, JSONObject list, INativeAd iNativeAd, int backupTemplate) {
        // A missing "template" key gives 0.
        int template = list.optInt("template");
        String placeId = NativeAdManager.getInstance().getPlaceId();
        Log.d("InternationalCompat", "placeId=" + placeId);
        Advertisement advertisement = AdConverter.convert(iNativeAd, placeId, template, list, backupTemplate);
        return advertisement;
    }

    //reload ads
    public static void reloadNativeAds() {
        Log.d("InternationalCompat", "loadNativeAdItem");
        // Titles are cleared before loading so that getUniqueAd does not reject ads from the new
        // batch as already shown.
        NativeAdManager.getInstance().clearShownTitles();
        NativeAdManager.getInstance().loadAd();
        GlobalAdvertisement.resetPV();
    }


}
