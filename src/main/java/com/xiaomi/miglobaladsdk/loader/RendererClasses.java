/*
 * Lists the fully qualified class names of six ad renderers, one per constant, and gives them out
 * singly through getName or all together as a set of strings.
 */
package com.xiaomi.miglobaladsdk.loader;

import java.util.HashSet;
import java.util.Set;

public enum RendererClasses {
    ADMOB_RENDERER("com.xiaomi.mobileads.admob.AdmobAdRenderer"),
    FACEBOOK_RENDERER("com.xiaomi.mobileads.facebook.FacebookAdRenderer"),
    COLUMBUS_RENDERER("com.xiaomi.mobileads.columbus.ColumbusAdRenderer"),
    MYTARGET_RENDERER("com.xiaomi.mobileads.mytarget.MytargetAdRenderer"),
    YANDEX_RENDERER("com.xiaomi.mobileads.yandex.YandexAdRenderer"),
    PANGLE_RENDERER("com.xiaomi.mobileads.pangle.PangleAdRenderer");

    private final String mClassName;
    RendererClasses(final String className) {
        mClassName = className;
    }
    /**
     * Builds a new HashSet from values() on every call, so callers may change the returned set
     * without touching the enum.
     */
    public static Set<String> getClassNamesSet() {
        final Set<String> classNames = new HashSet<String>();
        for (final RendererClasses renderer : RendererClasses.values()) {
            classNames.add(renderer.mClassName);
        }
        return classNames;
    }
    public String getName() {
        return mClassName;
    }
}
