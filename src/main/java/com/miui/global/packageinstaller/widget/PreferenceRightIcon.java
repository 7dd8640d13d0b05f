/*
 * Preference row with two click targets: the settings icon opens an antivirus settings screen
 * through an intent action, and the summary text opens a disclaimer page whose URL is built from
 * the current locale and an optional engoff value. Listeners are attached each time the row is
 * bound, so both views must exist in the row layout.
 */
package com.miui.global.packageinstaller.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.base.AvDisclaimerConfig;
import app.base.ViewIds;

import java.util.Locale;

public class PreferenceRightIcon extends Preference {
    private Context context;
    private String engOff;

    public PreferenceRightIcon(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    public PreferenceRightIcon(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public PreferenceRightIcon(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * With default locale en_US and engOff "1" the result is disclaimerUrl +
     * "?lang=en_US&engoff=1"; a null or empty engOff leaves out the engoff parameter. Values are
     * appended without URL encoding.
     */
    public String buildUrl() {
        String locale = Locale.getDefault().toString();
        String baseUrl = AvDisclaimerConfig.disclaimerUrl + "?lang=" + locale;
        String url = baseUrl;
        if (!TextUtils.isEmpty(this.engOff))
            url = baseUrl + "&engoff=" + this.engOff;
        return url;
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        holder.itemView.findViewById(ViewIds.settingsIcon).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The action given to the constructor is replaced by setAction, so only the
                // ANTIVIRUS_SETTINGS action is used to resolve the activity.
                Intent intent = new Intent("com.miui.securitycenter");
                intent.setAction("com.miui.securitycenter.action.ANTIVIRUS_SETTINGS");
                intent.addCategory("android.intent.category.DEFAULT");
                PreferenceRightIcon.this.context.startActivity(intent);
            }
        });
        holder.itemView.findViewById(android.R.id.summary).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Uri uri = Uri.parse(PreferenceRightIcon.this.buildUrl());
                Intent intent = new Intent("android.intent.action.VIEW", uri);
                PreferenceRightIcon.this.context.startActivity(intent);
            }
        });
    }

    /**
     * Read only when the summary is clicked, so it may be set after binding.
     */
    public void setEngOff(String engOff) {
        this.engOff = engOff;
    }
}
