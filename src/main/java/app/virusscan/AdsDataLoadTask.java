/*
 * Loads one native ad together with the remote ad template on a background thread and hands both
 * to a listener on the main thread. doInBackground reads the template string from RemoteSettings,
 * or an inline sample when DebugFlags.debugEnabled is set. It then checks that NativeAdManager
 * still reports one expected place ID, takes its current ad and builds an ADDataModel from the
 * parsed JSON and that ad. Along the way it stores the model's display type and more-apps display
 * mode in AppSettings. onPostExecute passes the model, or null on any early exit or failure, plus
 * the fetched ad to AdsDataListener.
 */
package app.virusscan;

import app.ad.NativeAdManager;
import app.analytics2.DebugFlags;
import app.config.RemoteSettings;
import app.prefs.AppSettings;

import android.os.AsyncTask;
import android.util.Log;

import com.miui.global.packageinstaller.Ad.ADDataModel;
import com.xiaomi.miglobaladsdk.nativead.api.INativeAd;

import org.json.JSONObject;

/**
 * AsyncTask to load/parse ads data
 */
public class AdsDataLoadTask extends AsyncTask<Void, Void, ADDataModel> {

    /**
     * Log tag for every message from this task; its text differs from the class name, so filter
     * logs by this value.
     */
    private final String tag = "LoadAdsDataTask";
    /**
     * May be null; the model is still built and the settings still written, but nobody is
     * notified.
     */
    private AdsDataListener listener;
    /**
     * Written in doInBackground and read in onPostExecute, so the listener gets the ad the model
     * was built from. It stays null if the task returns before fetching the ad, and it stays set
     * if parsing fails afterwards.
     */
    private INativeAd nativeAd;

    public AdsDataLoadTask(AdsDataListener listener) {
        this.listener = listener;
    }

    @Override
    protected ADDataModel doInBackground(Void... params) {

        // Checked only once, at the start, so a cancel after this point does not stop the work
        // below. A cancelled AsyncTask delivers its result to onCancelled instead of
        // onPostExecute, so the listener is not called.
        if (this.isCancelled()) {
            return null;
        }

        try {
            String result = RemoteSettings.INSTANCE.getAdTemplate();

            // Debug mode ignores the remote value and parses this fixed sample instead; its tagId
            // carries the same literal that the place-ID check below compares against.
            if (DebugFlags.debugEnabled) {
                result = "{\n" +
                        "  \"channel\": \"08-2-02\",\n" +
                        "  \"tn\": \"\",\n" +
                        "  \"layoutId\": \"GPscan2\",\n" +
                        "  \"useSecAd\": \"true\",\n" +
                        "  \"layoutVersionType\": \"stable_A\",\n" +
                        "  \"protect\": \"no\",\n" +
                        "  \"dataVersion\": \"02_\",\n" +
                        "  \"layoutFormat\": \"\",\n" +
                        "  \"data\": [\n" +
                        "    {\n" +
                        "      \"type\": \"001\",\n" +
                        "      \"template\": 10005,\n" +
                        "      \"data\": {\n" +
                        "        \"extra\": {\n" +
                        "          \"button\": \"安装\",\n" +
                        "          \"scanSeconds\": 6,\n" +
                        "          \"buttonOpen\": \"打开\",\n" +
                        "          \"buttonOpenColor\": \"#2ea5e6\",\n" +
                        "          \"fontSize\": 12,\n" +
                        "          \"autoOpen\": false,\n" +
                        "          \"allowLocal\": \"true\",\n" +
                        "          \"buttonColor\": \"#2ea5e6\",\n" +
                        "          \"browserOpen\": false,\n" +
                        "          \"tagId\": \"1.312.1.1\",\n" +
                        "          \"region4icon\": \"BesidesIN\",\n" +
                        "          \"isOpen\": true,\n" +
                        "          \"enableABTest\": true,\n" +
                        "          \"template2placement\": [\n" +
                        "            {\n" +
                        "              \"template\": 10007,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_01\",\n" +
                        "                \"APP_ID_PLACEMENT_02\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10008,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_03\",\n" +
                        "                \"APP_ID_PLACEMENT_04\",\n" +
                        "                \"APP_ID_PLACEMENT_05\",\n" +
                        "                \"APP_ID_PLACEMENT_06\",\n" +
                        "                \"APP_ID_PLACEMENT_07\"\n" +
                        "              ]\n" +
                        "            }\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"dataId\": \"001-001-1548831560803\",\n" +
                        "        \"template\": 10005,\n" +
                        "        \"statKey\": \"001-001-1548831560803\"\n" +
                        "      },\n" +
                        "      \"rowType\": \"item\",\n" +
                        "      \"weight\": 0,\n" +
                        "      \"template_backup\": 10001\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"disPlayType\": 1,\n" +
                        "  \"MoreAppsDisplayMode\": 1,\n" +
                        "  \"isOverseaChannel\": true,\n" +
                        "  \"lang\": \"en_IN\"\n" +
                        "}";
            }

            Log.d(tag, "result=" + result);

            // The cached ad is used only while the manager's place ID equals this exact literal.
            // Any other value, including null, returns null before the ad or any setting is
            // touched.
            if (!"1.312.1.1".equals(NativeAdManager.getInstance().getPlaceId())) {
                Log.d(tag, "tagId changed");
                return null;
            }

            // Takes whatever ad the manager holds right now; a null means none is ready, and the
            // listener then receives null for both arguments.
            nativeAd = NativeAdManager.getInstance().getAd();
            if (nativeAd == null) {
                Log.d(tag, "adData is null now");
                return null;
            } else {

                // Malformed template JSON throws here and is caught below. By then nativeAd is
                // already set, so the listener receives a null model with a non-null ad.
                ADDataModel adDataModel = ADDataModel.create(new JSONObject(result), nativeAd);
                int disPlayType = adDataModel.getDisPlayType();
                // Written on every successful build, whatever the stored value was.
                AppSettings.getInstance().setDisplayType(disPlayType);

                int newType = adDataModel.getMoreAppsDisplayMode();
                int oldType = AppSettings.getInstance().getMoreAppDisplayType();
                // The mode is written only when it differs from the stored one. For example,
                // stored 0 and new 1 writes 1, while stored 1 and new 1 writes nothing.
                if (oldType != newType) {
                    AppSettings.getInstance().setMoreAppDisplayType(newType);
                }

                return adDataModel;
            }
        } catch (Exception e) {
            // Catches anything thrown while reading the template, parsing or building the model;
            // the method then falls through to return null.
            Log.d(tag, "ADS JSON ERROR:", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(ADDataModel result) {
        // Runs on the main thread with doInBackground's return value; the listener is called even
        // when that value is null.
        super.onPostExecute(result);
        if (listener != null) {
            listener.onAdsLoaded(result, nativeAd);
        }
    }

    /**
     * Receives the load outcome: adsData may be null while nativeAd is non-null, or both may be
     * null.
     */
    public interface AdsDataListener {
        void onAdsLoaded(ADDataModel adsData, INativeAd nativeAd);
    }
}
