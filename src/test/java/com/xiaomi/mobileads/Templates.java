/*
 * Builds the NativeViewBinder for the style_native_ad_template_sdk layout, mapping each slot of an
 * ad, such as title, body, media, icon and call to action, to its view id in that layout. The
 * renderer tests of each network package create and fill the template through it.
 */
package com.xiaomi.mobileads;

import com.miui.global.packageinstaller.R;
import com.xiaomi.miglobaladsdk.nativead.streamad.NativeViewBinder;

/** Test helper: the binder of the SDK's shared style template, as the style config builds it. */
public final class Templates {
    private Templates() {
    }

    /**
     * A new binder is built on each call, so no test shares one with another.
     */
    public static NativeViewBinder binder() {
        return new NativeViewBinder.Builder(R.layout.style_native_ad_template_sdk)
                .parentId(R.id.ll_adView)
                .titleId(R.id.tv_title)
                .summaryId(R.id.tv_body)
                .mediaId(R.id.mv_media)
                .iconId(R.id.iv_icon)
                .callToActionId(R.id.bt_cta)
                .dislikeId(R.id.tv_adx)
                .adChoicesContainerId(R.id.ad_choices_container)
                .yandexAdId(R.id.tv_ady)
                .extraContainerID(R.id.rl_container)
                .build();
    }
}
