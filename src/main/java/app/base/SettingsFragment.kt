/*
 * Shows the settings preference screen, wires clicks on the privacy and advanced entries, and
 * fills in the engine entry's summary after a background lookup. onCreatePreferences inflates the
 * preferences and starts EngineLoadTask. The task fetches the engine list off the main thread and,
 * if the fragment and its activity are still usable, builds a comma-separated list of absent
 * engines and puts a formatted HTML summary on the engine preference.
 */
package app.base

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.AsyncTask
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.preference.Preference
import app.analytics2.PrivacyUtils
import app.helper.SystemInfo
import com.miui.global.packageinstaller.SettingsActivity
import com.miui.global.packageinstaller.compat.ExtraGuardCompat
import com.miui.global.packageinstaller.compat.ExtraGuardCompat.EngineInfo
import com.miui.global.packageinstaller.widget.PreferenceRightIcon
import device.DeviceLevel
import preferences.BasePreferenceFragment
import java.lang.ref.WeakReference

class SettingsFragment : BasePreferenceFragment(), Preference.OnPreferenceClickListener {
    private val privacyKey = "pref_key_about_privacy"
    private val advanceKey = "pref_key_advance"
    private val engineKey = "pref_key_engine_provider"

    private var aboutPreference: Preference? = null
    private var advancePreference: Preference? = null
    private var engineIcon: PreferenceRightIcon? = null

    companion object {
        private const val TAG = "SettingsFragment"
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(StyleIds.settingsPreferences)
        aboutPreference = findPreference(privacyKey)
        // The !! throws if the resource has no preference with this key.
        val preference = aboutPreference!!
        preference.setOnPreferenceClickListener(this)

        advancePreference = findPreference(advanceKey)
        val preference2 = advancePreference!!
        preference2.setOnPreferenceClickListener(this)

        engineIcon = findPreference(engineKey)
        // On low-RAM devices the engine entry is hidden, but the task still runs and fills its
        // summary.
        if(SystemInfo.isLowRamDevice()) {
            engineIcon!!.isVisible = false
        }
        EngineLoadTask(this).execute()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view: View = super.onCreateView(inflater, container, savedInstanceState)!!
        // Levels below 2 get the low background variant, and all others get the normal one.
        if (DeviceLevel.get() < 2) {
            view.setBackgroundResource(DrawableIds.settingsBackgroundLow)
        } else {
            view.setBackgroundResource(DrawableIds.settingsBackground)
        }
        return view
    }

    override fun onPreferenceClick(preference: Preference): Boolean {
        // Matches by equality against the stored preferences, so clicks on any other preference
        // fall through and are still reported as handled.
        when (preference) {
            aboutPreference -> {

                val data = Uri.parse(PrivacyUtils.buildUserAgent())
                val launchIntent = Intent(Intent.ACTION_VIEW, data)
                try {
                    startActivity(launchIntent)
                } catch (e: ActivityNotFoundException) {
                    Log.e(TAG, "does not installed any app can handle uri")
                }
            }
            advancePreference -> {

                // The cast throws if the fragment is detached or hosted by an activity that is not
                // a SettingsActivity.
                var activity = getActivity() as SettingsActivity
                activity.openAdvanceSettings()
            }
        }
        // Returning true marks every click as handled, so the default preference handling does not
        // run.
        return true
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
    }

    /**
     * Loads the engine list on a background thread and applies the result on the main thread.
     */
    private class EngineLoadTask(fragment: SettingsFragment) :
        AsyncTask<Void, Void, List<EngineInfo?>?>() {

        /**
         * Holds the fragment weakly, so a running task does not keep a closed fragment alive.
         */
        private val fragmentRef = WeakReference(fragment)

        // Joins the known engines that are absent from the list into a comma-separated string
        private fun buildEngineSummary(list: List<EngineInfo?>): String {
            var summary = ""
            var avastMissing = true
            var tencentMissing = true
            var avlMissing = true
            for (engineInfo: ExtraGuardCompat.EngineInfo? in list) {
                if ("Avast".equals(engineInfo!!.name, true)) {
                    avastMissing = false
                } else if ("TENCENT".equals(engineInfo.name, true)) {
                    tencentMissing = false
                } else if ("AVL".equals(engineInfo.name, true)) {
                    avlMissing = false
                }
            }

            val missingEngines: MutableList<String> = ArrayList()
            if (avastMissing) {
                missingEngines.add("avast")
            }
            if (tencentMissing) {
                missingEngines.add("tencent")
            }
            if (avlMissing) {
                missingEngines.add("avl")
            }
            for (engineName: String in missingEngines) {

                // The first name starts the string, and each later one is appended after a comma.
                if ((TextUtils.isEmpty(summary))) {
                    summary = engineName
                } else {
                    summary = "$summary,$engineName"
                }
            }
            return summary;
        }

        override fun doInBackground(vararg params: Void?): List<EngineInfo?>? {
            return ExtraGuardCompat.getEngineList()
        }

        override fun onPostExecute(list: List<EngineInfo?>?) {
            super.onPostExecute(list)
            showEngines(list)
        }

        private fun showEngines(list: List<EngineInfo?>?) {
            val fragment: SettingsFragment? = fragmentRef.get()
            if (fragment != null) {
                val activity = fragment.getActivity()
                // Skips the update if the fragment was released, the activity is gone or
                // finishing, or no list came back.
                if (activity != null && !activity.isFinishing && !activity.isDestroyed && list != null) {
                    fragment.engineIcon!!.setEngOff(buildEngineSummary(list))
                    val string = activity.getString(StringIds.engineSummaryFormat, fragment.engineIcon!!.buildUrl())
                    // The format string with the URL is rendered as HTML, so markup in the
                    // resource shows as styled text.
                    fragment.engineIcon!!.summary = Html.fromHtml(string)
                }
            }
        }
    }
}
