/*
 * Fetches advertising-ID info on a background thread, saves its ID in AppSettings, and tells a
 * listener whether ad tracking is limited.
 */
package app.virusscan;

import app.adid.AdvertisingIdProxy;
import app.prefs.AppSettings;

import android.os.AsyncTask;
import android.util.Log;

public class ConfigLoadTask extends AsyncTask<Void, Void, AdvertisingIdProxy.AdInfo> {
    private String tag = "GoogleAdLoader";
    /**
     * Called unconditionally in onPostExecute, so it must be non-null.
     */
    private final ConfigLoadListener virusTask;

    public ConfigLoadTask(ConfigLoadListener listener) {
        this.virusTask = listener;
    }

    @Override
    protected AdvertisingIdProxy.AdInfo doInBackground(Void... params) {
        // A cancelled task reports through onCancelled, so the listener is not called in that
        // case.
        if (this.isCancelled()) {
            return null;
        }
        try {
            AdvertisingIdProxy.AdInfo adInfo = AdvertisingIdProxy.fetchAdInfo();
            return adInfo;
        } catch (Exception e) {
            Log.w(tag, "InitConfigLoader:", e);
        }
        return null;
    }

    @Override
    protected void onPostExecute(AdvertisingIdProxy.AdInfo result) {
        super.onPostExecute(result);
        if (result != null) {
            AppSettings.getInstance().setGaid(result.getId2());
        }
        // Reports limited only when info was fetched and its flag equals 1. A null result from an
        // exception reports not limited and leaves the saved ID unchanged.
        virusTask.onConfigLoaded(result != null && result.getLimitAdTrackingEnabled() == 1);
    }

    public interface ConfigLoadListener {
        void onConfigLoaded(boolean limited);
    }
}
