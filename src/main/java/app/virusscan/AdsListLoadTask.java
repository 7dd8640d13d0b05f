/*
 * Loads every native ad that NativeAdManager currently holds and pairs each one with the remote ad
 * template, building one ADDataModel per ad on a background thread. It takes the template from
 * RemoteSettings or from a debug sample and checks a fixed place ID before reading the manager's
 * ad list. It then loops over that list and collects each non-null model into a list that the task
 * owns. Each model built also stores its display type and more-apps mode in AppSettings.
 * onPostExecute passes the raw ad list and the model list to AdsListListener; the model list is
 * null on any early exit or error.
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

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * AsyncTask to load/parse ads data
 */
public class AdsListLoadTask extends AsyncTask<Void, Void, List<ADDataModel>> {

    /**
     * Log tag used by every message from this task.
     */
    private final String tag = "LoadAdsListTask";
    /**
     * May be null; loading and setting writes still happen, but no one is told the outcome.
     */
    private AdsListListener listener;
    /**
     * Kept as NativeAdManager returned it, with no copy made in this class, so onPostExecute can
     * pass it to the listener next to the models.
     */
    private List<INativeAd> adList;
    /**
     * Output list owned by the task and returned directly. Ads whose model comes back null are
     * skipped, so indices need not line up with adList. For example, with 3 ads where the second
     * yields null, the models for ads 0 and 2 land at indices 0 and 1.
     */
    private List<ADDataModel> adModels = new ArrayList<>();

    public AdsListLoadTask(AdsListListener listener) {
        this.listener = listener;
    }

    @Override
    protected List<ADDataModel> doInBackground(Void... params) {

        // The only cancel check. Cancelling later lets the loop run to the end, and a cancelled
        // task reports through onCancelled rather than onPostExecute, so the listener is not
        // called.
        if (this.isCancelled()) {
            return null;
        }

        try {
            // This single template string is parsed again for each ad in the loop below.
            String result = RemoteSettings.INSTANCE.getAdTemplate();

            // In debug mode the inline text below replaces the remote template; its tagId entries
            // carry the same literal that the place-ID check compares against.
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
                        "      \"template\": 10015,\n" +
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
                        "          \"docid\": \"001-001-10001ins\",\n" +
                        "          \"source\": \"001\",\n" +
                        "          \"openType\": \"\",\n" +
                        "          \"autoDownload\": true,\n" +
                        "          \"position\": \"1\",\n" +
                        "          \"enableABTest\": true,\n" +
                        "          \"tagId\": \"1.312.4.1\",\n" +
                        "          \"region4icon\": \"IN\",\n" +
                        "          \"isOpen\": true,\n" +
                        "          \"template2placement\": [\n" +
                        "            {\n" +
                        "              \"template\": 10001,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_08\",\n" +
                        "                \"APP_ID_PLACEMENT_09\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10002,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_10\",\n" +
                        "                \"APP_ID_PLACEMENT_11\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10003,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_12\",\n" +
                        "                \"APP_ID_PLACEMENT_13\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10004,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_14\",\n" +
                        "                \"APP_ID_PLACEMENT_15\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10006,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_16\",\n" +
                        "                \"APP_ID_PLACEMENT_17\"\n" +
                        "              ]\n" +
                        "            },\n" +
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
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10009,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_18\",\n" +
                        "                \"APP_ID_PLACEMENT_19\"\n" +
                        "              ]\n" +
                        "            }\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"dataId\": \"001-001-1608728554419\",\n" +
                        "        \"template\": 10015,\n" +
                        "        \"statKey\": \"001-001-1608728554419\"\n" +
                        "      },\n" +
                        "      \"rowType\": \"item\",\n" +
                        "      \"weight\": 0\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"type\": \"005\",\n" +
                        "      \"template\": 0,\n" +
                        "      \"data\": {\n" +
                        "        \"dataId\": \"005-002-01\"\n" +
                        "      },\n" +
                        "      \"rowType\": \"item\"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"disPlayType\": 1,\n" +
                        "  \"MoreAppsDisplayMode\": 1,\n" +
                        "  \"isOverseaChannel\": true,\n" +
                        "  \"lang\": \"en_IN\"\n" +
                        "}" +
                        "{\n" +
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
                        "      \"template\": 10015,\n" +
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
                        "          \"docid\": \"001-001-10001ins\",\n" +
                        "          \"source\": \"001\",\n" +
                        "          \"openType\": \"\",\n" +
                        "          \"autoDownload\": true,\n" +
                        "          \"position\": \"1\",\n" +
                        "          \"enableABTest\": true,\n" +
                        "          \"tagId\": \"1.312.4.1\",\n" +
                        "          \"region4icon\": \"IN\",\n" +
                        "          \"isOpen\": true,\n" +
                        "          \"template2placement\": [\n" +
                        "            {\n" +
                        "              \"template\": 10001,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_08\",\n" +
                        "                \"APP_ID_PLACEMENT_09\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10002,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_10\",\n" +
                        "                \"APP_ID_PLACEMENT_11\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10003,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_12\",\n" +
                        "                \"APP_ID_PLACEMENT_13\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10004,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_14\",\n" +
                        "                \"APP_ID_PLACEMENT_15\"\n" +
                        "              ]\n" +
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10006,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_16\",\n" +
                        "                \"APP_ID_PLACEMENT_17\"\n" +
                        "              ]\n" +
                        "            },\n" +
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
                        "            },\n" +
                        "            {\n" +
                        "              \"template\": 10009,\n" +
                        "              \"placement\": [\n" +
                        "                \"APP_ID_PLACEMENT_18\",\n" +
                        "                \"APP_ID_PLACEMENT_19\"\n" +
                        "              ]\n" +
                        "            }\n" +
                        "          ]\n" +
                        "        },\n" +
                        "        \"dataId\": \"001-001-1608728554419\",\n" +
                        "        \"template\": 10015,\n" +
                        "        \"statKey\": \"001-001-1608728554419\"\n" +
                        "      },\n" +
                        "      \"rowType\": \"item\",\n" +
                        "      \"weight\": 0\n" +
                        "    },\n" +
                        "    {\n" +
                        "      \"type\": \"005\",\n" +
                        "      \"template\": 0,\n" +
                        "      \"data\": {\n" +
                        "        \"dataId\": \"005-002-01\"\n" +
                        "      },\n" +
                        "      \"rowType\": \"item\"\n" +
                        "    }\n" +
                        "  ],\n" +
                        "  \"disPlayType\": 1,\n" +
                        "  \"MoreAppsDisplayMode\": 1,\n" +
                        "  \"isOverseaChannel\": true,\n" +
                        "  \"lang\": \"en_IN\"\n" +
                        "}";
            }

            // Logs the whole template text, debug sample included, before any check runs.
            Log.d(tag, "result=" + result);


            // A place ID other than this literal, or null, returns null before the ad list is
            // read. The listener then receives a null ad list as well as a null model list.
            if (!"1.312.4.1".equals(NativeAdManager.getInstance().getPlaceId())) {
                Log.d(tag, "tagId changed");
                return null;
            }

            // Stored in the field before any parsing. If a later step throws, the listener still
            // receives this list alongside a null model list.
            adList = NativeAdManager.getInstance().getAdList();
            // Both a null and an empty list end here. The listener gets that list and a null model
            // list, not an empty model list.
            if (adList == null || adList.size() == 0) {
                Log.d(tag, "adList is null now");
                return null;
            } else {
                Log.d(tag, " adList.size()" + adList.size());
                // Starts the output list empty before it is filled.
                adModels.clear();
                for (int i = 0; i < adList.size(); i++) {
                    INativeAd nativeAd = adList.get(i);
                    // The template is parsed afresh for each ad, so every model gets its own
                    // JSONObject. A parse error on the first ad throws before any model is added,
                    // and the whole task returns null.
                    ADDataModel adData = ADDataModel.create(new JSONObject(result), nativeAd);
                    // A null from create skips that ad without stopping the loop, so the model
                    // list can end up shorter than adList.
                    if (adData != null) {
                        int disPlayType = adData.getDisPlayType();
                        // Written once per built model; with several ads, the value from the last
                        // non-null model is what stays stored.
                        AppSettings.getInstance().setDisplayType(disPlayType);

                        int newType = adData.getMoreAppsDisplayMode();
                        int oldType = AppSettings.getInstance().getMoreAppDisplayType();
                        // The stored mode is re-read on every iteration, so only a change is
                        // written. For example, stored 0 with three models of mode 1: the first
                        // writes 1 and the next two see 1 and skip.
                        if (oldType != newType) {
                            AppSettings.getInstance().setMoreAppDisplayType(newType);
                        }
                        adModels.add(adData);
                    }
                }
            }
            // Also reached when every create call returned null; an empty list is then returned,
            // not null.
            return adModels;
        } catch (Exception e) {
            // Any exception, even after some models were added, discards them: the method returns
            // null and the listener gets adList with a null model list.
            Log.d(tag, "ADS JSON ERROR:", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(List<ADDataModel> result) {
        // Runs on the main thread with the value returned from doInBackground.
        super.onPostExecute(result);
        if (listener != null) {
            // Passes the field adList unfiltered, so callers must not assume the two lists have
            // equal size or matching indices.
            listener.onAdsListLoaded(adList, result);
        }
    }

    /**
     * Callback for the finished load; either argument may be null, and the model list may be
     * shorter than the ad list.
     */
    public interface AdsListListener {
        void onAdsListLoaded(List<INativeAd> nativeAds, List<ADDataModel> adsData);
    }
}
