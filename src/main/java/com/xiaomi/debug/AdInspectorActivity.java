/*
 * Builds a portrait debug screen that shows device and ad-configuration details and lets the user
 * turn on test mode or pick a single ad source. onCreate first checks that the inspector may open,
 * wires both switches to confirmation dialogs, then starts two independent loads. loadDebugInfo
 * reads the advertising id on a background executor and posts it back for binding, while
 * fetchConfig reuses the cached placement map or requests it through a weakly held callback. Both
 * results reach the views only on the UI thread and are dropped once the activity is finishing or
 * destroyed. The rendered config map is kept in adTagMap so that dialog labels can list the dsp
 * names each source matches.
 */
package com.xiaomi.debug;

import com.xiaomi.utils.Logger;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;

import com.xiaomi.miglobaladsdk.R;
import com.xiaomi.miglobaladsdk.config.mediationconfig.ConstantManager;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.DspConfigManager;
import com.xiaomi.utils.Commons;
import com.xiaomi.utils.ThreadHelper;
import com.xiaomi.utils.internal.gaid.AdvertisingIdHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AdInspectorActivity extends Activity {

    private final String logTag = "AdInspector";
    private final int typeWaterfall = 0;
    private final int typeBidding = 1;

    private TextView emptyPositionText;
    private LinearLayout tagsContainer;
    private TextView gaidText;
    private LinearLayout copyGaidLayout;
    /**
     * Static, so it outlives this instance: the config callback sets it on success, and
     * fetchConfig in later instances reads it to decide whether the cached map can be reused.
     */
    static boolean configLoaded;
    static boolean launchedFromApp;
    private TextView stagingText;
    private TextView phoneLangText;
    private TextView countryText;
    private TextView localConfigText;
    private TextView singleAdSourceText;
    private ProgressBar loadingBar;
    private Switch singleAdSourceSwitch;
    /**
     * Null until renderTags receives a non-null map; findDspNames reads it, so any label built
     * before then shows no config.
     */
    private Map adTagMap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated instance or an uninstalled inspector closes at once, before any layout is
        // set or any load is started.
        if (!shouldShowInspector(savedInstanceState)) {
            finish();
            return;
        }
        setTitle(R.string.ad_inspector_title);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        try {
            // Lets content draw behind the system bars; the insets listener below pads the root
            // view back inside them. A failure here is ignored so the screen still opens.
            WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        } catch (Exception ignored) {
        }

        setContentView(R.layout.ad_inspector_activity);
        try {
            View main = findViewById(R.id.main);
            // Padding on each side equals the current system bar inset, so it follows bar size
            // changes; a failure to install the listener is ignored.
            ViewCompat.setOnApplyWindowInsetsListener(main, (v, insets) -> {
                Insets systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars());
                v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom);
                return insets;
            });
        } catch (Exception e) {
        }
        emptyPositionText = findViewById(R.id.tv_ad_position_is_empty);
        loadingBar = findViewById(R.id.pb_loading);
        // Stays visible until onConfigReady or onConfigFailed hides it.
        loadingBar.setVisibility(View.VISIBLE);
        Switch testModeSwitch = findViewById(R.id.sw_test_mode);
        testModeSwitch.setChecked(AdInspector.getInstance().isTestMode());
        // The click arrives after the switch has toggled, so isChecked is the new state. Turning
        // it on only opens the dialog, which decides whether test mode is really enabled; turning
        // it off applies at once.
        testModeSwitch.setOnClickListener(v -> {
            if (testModeSwitch.isChecked()) {
                showTestModeDialog(testModeSwitch);
            } else {
                AdInspector.getInstance().setTestMode(false);
            }
        });
        singleAdSourceText = findViewById(R.id.tv_single_ad_source);
        singleAdSourceSwitch = findViewById(R.id.sw_single_ad_source);
        // Same pattern as test mode: turning on defers to the dialog, turning off clears the
        // chosen network immediately and resets the label.
        singleAdSourceSwitch.setOnClickListener(v -> {
            if (singleAdSourceSwitch.isChecked()) {
                showSingleAdSourceDialog(singleAdSourceSwitch, singleAdSourceText);
            } else {
                AdInspector.getInstance().clearNetwork();
                singleAdSourceText.setText(R.string.ad_inspector_single_ad_source_close);
            }
        });
        // Both calls start asynchronous work and bind separate views, so their order does not
        // matter.
        loadDebugInfo();
        fetchConfig();
    }

    private void fetchConfig() {
        DspConfigManager dSpot = DspConfigManager.getInstance();
        // The cache is used only when a load succeeded earlier in this process and the manager
        // still returns a map; otherwise a fresh load is requested.
        if (configLoaded) {
            Map configMap = dSpot.getCachedConfig();
            if (configMap != null) {
                renderTagsOnUiThread(configMap);
                return;
            }
        }
        DspConfigManager.getInstance().loadConfig(true, new ConfigCallback(this));
    }

    /**
     * Holds the activity weakly so that a pending load does not keep a closed screen in memory.
     */
    private static class ConfigCallback extends DspConfigManager.ConfigMapListener {
        private final WeakReference activityRef;

        private ConfigCallback(AdInspectorActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onConfigReady(Map configMap) {
            // Set before the activity check, so a later instance uses the cache even if this one
            // is already gone.
            AdInspectorActivity.configLoaded = true;
            AdInspectorActivity activity = (AdInspectorActivity) activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Logger.d("AdInspector", "onDSPConfigLoaded: configMap = " + configMap);
                activity.renderTagsOnUiThread(configMap);
            }
        }

        @Override
        public void onConfigFailed(String reason) {
            // configLoaded stays false on failure, so the next fetchConfig tries a full load
            // again.
            AdInspectorActivity activity = (AdInspectorActivity) activityRef.get();
            if (activity != null && !activity.isFinishing() && !activity.isDestroyed()) {
                Logger.e("AdInspector", "onConfigFailed: " + reason);
                activity.loadingBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Config Failed:" + reason, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void renderTagsOnUiThread(Map configMap) {
        // runOnUiThread runs the task immediately on the main thread and posts it otherwise, so
        // this serves both the cache path in onCreate and a background callback.
        runOnUiThread(() -> onConfigReady(configMap));
    }

    private void loadDebugInfo() {
        // These values are read on the calling thread; only the advertising id lookups move to the
        // executor.
        final boolean isLocalConfig = !DspConfigManager.getInstance().isRemoteConfig();
        final boolean isStaging = ConstantManager.getInstace().issUseStaging();
        final String deviceLang = Commons.getLanguage(this);
        final String deviceCountry = Commons.getCountry(this);
        
        ThreadHelper.CACHED_EXECUTOR.execute(() -> {
            // Advertising id lookups run off the main thread; their results are captured as finals
            // and posted back to the UI thread.
            final boolean limitAdTracking = AdvertisingIdHelper.getInstance().isLimitAdTrackingEnabledInInit();
            final String gaid = AdvertisingIdHelper.getInstance().getGAId();
            runOnUiThread(() -> showDebugInfo(isLocalConfig, isStaging, deviceLang, deviceCountry, limitAdTracking, gaid));
        });
    }

    private void showDebugInfo(final boolean isLocalConfig, final boolean isStaging, final String deviceLang, final String deviceCountry, final boolean limitAdTracking, final String gaid) {
        // The background task can finish after the screen has closed, so late results are dropped.
        if (isFinishing() || isDestroyed()) {
            return;
        }
        if (Logger.isDebugEnabled()) {
            Logger.d(logTag, "current config:\nisLocalConfig = " + isLocalConfig + "\nisStaging = " + isStaging + "\ndeviceLang = " + deviceLang + "\ndeviceCountry = " + deviceCountry + "\nlimitAdTracking = " + limitAdTracking + "\ngaid = " + gaid + "\n");
        }
        bindDebugInfo(gaid, limitAdTracking, deviceLang, deviceCountry, isLocalConfig, isStaging);
    }

    private void bindDebugInfo(final String gaid, final boolean limitAdTracking, final String deviceLang, final String deviceCountry, final boolean isLocalConfig, final boolean isStaging) {
        // Views are looked up once and cached in fields, so repeated binds skip findViewById.
        if (gaidText == null) gaidText = findViewById(R.id.tv_gaid);
        if (copyGaidLayout == null) copyGaidLayout = findViewById(R.id.ll_copy_gaid);
        if (stagingText == null) stagingText = findViewById(R.id.tv_staging);
        if (phoneLangText == null) phoneLangText = findViewById(R.id.tv_phone_lang);
        if (countryText == null) countryText = findViewById(R.id.tv_country);
        if (localConfigText == null) localConfigText = findViewById(R.id.tv_is_local_config);

        gaidText.setText(gaid);
        // The yes or no string is fed into a formatted resource; for example isStaging false fills
        // ad_inspector_is_staging with the no string.
        String tempText = isStaging ? getString(R.string.ad_inspector_yes) : getString(R.string.ad_inspector_no);
        stagingText.setText(getString(R.string.ad_inspector_is_staging, tempText));
        phoneLangText.setText(getString(R.string.ad_inspector_phone_lang, deviceLang));
        countryText.setText(getString(R.string.ad_inspector_phone_country, deviceCountry));
        tempText = isLocalConfig ? getString(R.string.ad_inspector_yes) : getString(R.string.ad_inspector_no);
        localConfigText.setText(getString(R.string.ad_inspector_is_local_config, tempText));

        // A null gaid leaves the row without a copy listener.
        setCopyOnClick(copyGaidLayout, gaid);
    }

    private boolean hasFractionalPart(double d) {
        // Example: 2.5 truncates to 2, so this returns true; 3.0 truncates to 3, so false. Values
        // beyond the long range saturate on the cast and also report true.
        return d != (long) d;
    }

    private void showSingleAdSourceDialog(final Switch sw, final TextView textView) {
        final List<AdInspector.AdNetwork> networks = AdInspector.getInstance().getNetworks();
        // Single-slot holder, because the lambda cannot reassign a local; it keeps the last button
        // reported as checked.
        final CompoundButton[] compoundButtons = new CompoundButton[1];
        CompoundButton.OnCheckedChangeListener listener = (view, isChecked) -> {
            if (isChecked) {
                compoundButtons[0] = view;
            }
        };
        // The group checks its first button after the listener is attached, so the holder starts
        // at the first network.
        LinearLayout linearLayout = buildSourceRadioGroup(listener, networks);
        new AlertDialog.Builder(this)
                .setView(linearLayout)
                .setTitle(R.string.ad_inspector_single_ad_source)
                .setMessage(R.string.ad_inspector_single_ad_source_desc)
                .setPositiveButton(R.string.ad_inspector_start_test, (dialog, which) -> {
                    dialog.dismiss();
                    // Null only when the network list was empty; the dialog then just closes.
                    CompoundButton selectedButton = compoundButtons[0];
                    if (selectedButton != null) {
                        Object tag = selectedButton.getTag();
                        if (tag instanceof AdInspector.AdNetwork) {
                            AdInspector.AdNetwork adSource = (AdInspector.AdNetwork) tag;
                            // Only the displayName is passed to setNetwork.
                            AdInspector.getInstance().setNetwork(adSource.displayName);
                            sw.setChecked(true);
                            textView.setText(formatSourceLabel(adSource));
                        }
                    }
                })
                .setNegativeButton(R.string.ad_inspector_cancel, (dialog, which) -> {
                    dialog.dismiss();
                    sw.setChecked(false);
                    textView.setText(R.string.ad_inspector_single_ad_source_close);
                })
                .setOnCancelListener(dialog -> {
                    sw.setChecked(false);
                    textView.setText(R.string.ad_inspector_single_ad_source_close);
                })
                .create().show();
    }

    private String formatSourceLabel(AdInspector.AdNetwork adSource) {
        String displayName = adSource.displayName;
        String findDspNames = findDspNames(adSource);
        // Example: displayName X matching dsp names a and b gives "X (a,b)"; no matches, or no
        // rendered map yet, gives "X (no config)".
        return displayName + " " + (findDspNames == null ? "(no config)" : "(" + findDspNames + ")");
    }

    /**
     * Collects the distinct dspName values of every placement the source matches, across all tags.
     * The HashSet drops duplicates and gives no fixed order. Each map value must be a List of
     * StyleItem; null lists are skipped.
     */
    private String findDspNames(AdInspector.AdNetwork adSource) {
        if (adTagMap == null || adSource == null) {
            return null;
        }
        Collection values = adTagMap.values();
        if (values == null || values.isEmpty()) {
            return null;
        }
        Set<String> set = new HashSet<>();
        for (Object obj : values) {
            // Unchecked cast: a value that is not a List throws ClassCastException here.
            List<StyleItem> list = (List<StyleItem>) obj;
            if (list == null) {
                continue;
            }
            for (StyleItem placementConfig : list) {
                String dspName = placementConfig.dspName;
                if (adSource.matchesPlacement(dspName)) {
                    set.add(dspName);
                }
            }
        }
        if (set.isEmpty()) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        for (String str : set) {
            sb.append(str).append(",");
        }
        // Drops the trailing comma, so a set of a and b becomes "a,b" in whatever order the
        // HashSet iterates.
        if (sb.length() > 0) {
            sb.deleteCharAt(sb.length() - 1);
        }
        return sb.toString();
    }

    private LinearLayout buildSourceRadioGroup(CompoundButton.OnCheckedChangeListener changeListener, List<AdInspector.AdNetwork> list) {
        int dpToPx = dpToPx(10);
        int dpToPx2 = dpToPx(20);
        // A RadioGroup makes its buttons mutually exclusive; checking one unchecks the previous,
        // and that unchecked callback is ignored by the listener.
        RadioGroup radioGroup = new RadioGroup(this);
        radioGroup.setOrientation(LinearLayout.VERTICAL);
        radioGroup.setPadding(dpToPx2, 0, dpToPx2, 0);
        CompoundButton compoundButton = null;
        for (AdInspector.AdNetwork adSource : list) {
            RadioButton radioButton = new RadioButton(this);
            radioButton.setText(formatSourceLabel(adSource));
            // The tag carries the network back to the positive button handler in
            // showSingleAdSourceDialog.
            radioButton.setTag(adSource);
            radioButton.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
            radioButton.setOnCheckedChangeListener(changeListener);
            // Remembers the first button; it is checked only after the loop, once every listener
            // is attached, so the holder sees it.
            if (compoundButton == null) {
                compoundButton = radioButton;
            }
            radioGroup.addView(radioButton);
        }
        if (compoundButton != null) {
            compoundButton.setChecked(true);
        }
        return radioGroup;
    }

    private void onConfigReady(Map configMap) {
        if (isFinishing() || isDestroyed()) {
            return;
        }
        renderTags(configMap);
        // Hidden once the render finishes. A null map renders nothing but still hides the
        // bar.
        loadingBar.setVisibility(View.GONE);
    }

    private void renderTags(Map configMap) {
        if (configMap == null) {
            return;
        }
        // Stored before any label is built so that formatSourceLabel below, and later dialogs, can
        // look up dsp names.
        adTagMap = configMap;
        AdInspector.AdNetwork selectedNetwork = AdInspector.getInstance().getCurrentNetwork();
        // The switch is restored from the inspector's current network here rather than in
        // onCreate, so its label can include the dsp names from this map.
        if (selectedNetwork != null) {
            singleAdSourceSwitch.setChecked(true);
            singleAdSourceText.setText(formatSourceLabel(selectedNetwork));
        } else {
            singleAdSourceSwitch.setChecked(false);
            singleAdSourceText.setText(R.string.ad_inspector_single_ad_source_close);
        }
        if (tagsContainer == null) {
            tagsContainer = (LinearLayout) findViewById(R.id.ll_tags_container);
        }
        // Cleared first so that a repeated render does not duplicate rows.
        tagsContainer.removeAllViews();
        if (configMap.isEmpty()) {
            emptyPositionText.setVisibility(View.VISIBLE);
            return;
        }
        emptyPositionText.setVisibility(View.GONE);
        int dpToPx = dpToPx(10);
        // Unchecked casts: keys must be Strings and values Lists of StyleItem, otherwise
        // ClassCastException is thrown.
        for (Map.Entry entry : ((Set<Map.Entry>) configMap.entrySet())) {
            String tagName = (String) entry.getKey();
            if (tagName == null) tagName = "null";
            List<StyleItem> list = (List<StyleItem>) entry.getValue();
            if (list == null) list = new ArrayList<>();
            View inflate = getLayoutInflater().inflate(R.layout.ad_inspector_tags_container, tagsContainer, false);
            TextView tagIdText = (TextView) inflate.findViewById(R.id.tv_tag_id);
            TextView tagInfoText = (TextView) inflate.findViewById(R.id.tv_tag_info);
            ImageView expandIcon = (ImageView) inflate.findViewById(R.id.iv_expand);
            LinearLayout bucketsContainer = (LinearLayout) inflate.findViewById(R.id.ll_dsp_container);
            tagIdText.setText(tagName);
            if (list.isEmpty()) {
                tagInfoText.setText(R.string.ad_inspector_bucket_is_empty);
                // INVISIBLE keeps the icon's space so headers stay aligned; the icon still gets a
                // click listener below.
                expandIcon.setVisibility(View.INVISIBLE);
            } else {
                // The header's dcid, timeout and parallelism come from the first item only.
                String tagDcid = String.valueOf(list.get(0).dcid);
                String timeout = String.valueOf(list.get(0).timeout);
                String parallelism = String.valueOf(list.get(0).adLimit);
                StringBuilder sb = new StringBuilder();
                sb.append(getString(R.string.ad_inspector_ad_dcid, tagDcid)).append("\t");
                sb.append(getString(R.string.ad_inspector_parallelism, parallelism)).append("\t");
                sb.append(getString(R.string.ad_inspector_timeout, timeout));
                tagInfoText.setText(sb.toString());
            }
            // Rows start collapsed with the icon at 90 degrees; toggleTagExpansion flips between
            // 90 and -90.
            expandIcon.setOnClickListener(v -> toggleTagExpansion(bucketsContainer, expandIcon, v));
            expandIcon.setRotation(90.0F);
            bucketsContainer.setVisibility(View.GONE);

            for (StyleItem config : list) {
                // Null items are skipped; every other item gets a 1px divider above it.
                if (config == null) continue;
                View itemView = getLayoutInflater().inflate(R.layout.ad_inspector_dsp_container, bucketsContainer, false);
                TextView dspNameText = (TextView) itemView.findViewById(R.id.tv_dsp_name);
                TextView parameterText = (TextView) itemView.findViewById(R.id.tv_dsp_parameter);
                TextView weightText = (TextView) itemView.findViewById(R.id.tv_dsp_weight);
                TextView typeText = (TextView) itemView.findViewById(R.id.tv_dsp_type);
                TextView priceText = (TextView) itemView.findViewById(R.id.tv_dsp_price);
                dspNameText.setText(config.dspName);
                parameterText.setText(config.placementId);

                // Whole weights are shown without a fractional part
                String weightString = (config.ecpm != null && !config.ecpm.isNaN() && !config.ecpm.isInfinite())
                        ? (hasFractionalPart(config.ecpm) ? String.valueOf(config.ecpm) : String.valueOf(config.ecpm.longValue()))
                        : "NaN";
                // An ecpm that is null, NaN or infinite shows "NaN"; 12.0 shows 12 and 12.5 stays
                // 12.5.
                weightText.setText(getString(R.string.ad_inspector_weight, weightString));
                typeText.setText(typeLabel(config.bidType));
                typeText.setTextColor(colorForType(config.bidType));
                // A zero price prints "0" instead of "0.0"; other prices use String.valueOf, for
                // example 1.5.
                String priceString = (config.price == 0.0) ? "0" : String.valueOf(config.price);
                priceText.setText(getString(R.string.ad_inspector_price, priceString));

                // Tapping the placement id copies it; a null id leaves the text without a
                // listener.
                setCopyOnClick(parameterText, config.placementId);
                View spacing = new View(this);
                spacing.setBackgroundColor(0xFFD9D9D9);
                spacing.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                bucketsContainer.addView(spacing);
                itemView.setPadding(dpToPx, dpToPx, dpToPx, dpToPx);
                bucketsContainer.addView(itemView);
            }

            tagsContainer.addView(inflate);
        }
    }

    /**
     * bidType 0 gives W, 1 gives B and anything else a single space; colorForType uses the same
     * three cases.
     */
    private String typeLabel(int i) {
        if (i == 0) {
            return "W";
        }
        return i == 1 ? "B" : " ";
    }

    private int colorForType(int i) {
        if (i == 0) {
            return resolveColor(R.color.ad_inspector_waterfall);
        }
        return i == 1 ? resolveColor(R.color.ad_inspector_bidding) : resolveColor(R.color.ad_inspector_content);
    }

    private int resolveColor(int i) {
        return getColor(i);
    }

    private int dpToPx(int i) {
        // Example: at density 2.0, 10 dp becomes 20 px; the int cast truncates any fraction.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, (float) i, getResources().getDisplayMetrics());
    }

    private static void toggleTagExpansion(LinearLayout linearLayout, ImageView imageView, View view) {
        // Visibility alone decides the direction: a visible list collapses and the icon returns to
        // 90 degrees, otherwise the list expands.
        if (linearLayout.getVisibility() == View.VISIBLE) {
            linearLayout.setVisibility(View.GONE);
            imageView.setRotation(90.0F);
            return;
        }
        linearLayout.setVisibility(View.VISIBLE);
        imageView.setRotation(-90.0F);
    }

    private void setCopyOnClick(View view, String str) {
        // A missing view or text means no listener is set.
        if (view != null && str != null) {
            view.setOnClickListener(v -> copyToClipboard(str, v));
        }
    }

    private void copyToClipboard(String text, View view) {
        ((ClipboardManager) getSystemService(CLIPBOARD_SERVICE)).setPrimaryClip(ClipData.newPlainText("label", text));
        Toast.makeText(this, "Copied", Toast.LENGTH_SHORT).show();
    }

    private void showTestModeDialog(final Switch sw) {
        // The switch is already checked when this opens; positive keeps it and enables test mode,
        // while negative and cancel uncheck it without changing test mode.
        new AlertDialog.Builder(this)
                .setTitle(R.string.ad_inspector_local_sdk_test_mode)
                .setMessage(R.string.ad_inspector_local_sdk_test_desc)
                .setPositiveButton(R.string.ad_inspector_start_test, (dialog, which) -> enableTestMode(dialog, which))
                .setNegativeButton(R.string.ad_inspector_cancel, (dialog, which) -> disableTestMode(sw, dialog, which))
                .setOnCancelListener(dialog -> sw.setChecked(false)).create().show();
    }

    private static void enableTestMode(DialogInterface dialog, int which) {
        AdInspector.getInstance().setTestMode(true);
        dialog.dismiss();
    }

    private static void disableTestMode(Switch sw, DialogInterface dialog, int which) {
        sw.setChecked(false);
        dialog.dismiss();
    }

    private boolean shouldShowInspector(Bundle savedInstanceState) {
        // A non-null bundle means the system recreated this activity from saved state.
        if (savedInstanceState != null) {
            Logger.d(logTag, "onCreate: savedInstanceState != null");
            return false;
        } else if (!AdInspector.getInstance().isInstalled()) {
            Logger.d(logTag, "onCreate: AdInspector not installed");
            return false;
        } else {
            return true;
        }
    }
}
