/*
 * Keeps the app's current language and country in a singleton that follows configuration changes.
 * The instance is built when the class loads. It starts from the JVM default locale and registers
 * a callback on ScanApp, which must therefore already exist.
 */
package app.helper;

import app.config.RemoteSettings;

import android.content.ComponentCallbacks;
import android.content.res.Configuration;

import com.miui.global.packageinstaller.ScanApp;

import java.util.Locale;

public class LocaleManager {
    private static final LocaleManager INSTANCE = new LocaleManager();

    /**
     * Volatile and replaced as a whole immutable object, so readers always see a language and
     * country from the same update.
     */
    private volatile LocaleInfo locale = new LocaleInfo(Locale.getDefault().getLanguage(), Locale.getDefault().getCountry(), "");

    private LocaleManager() {
        ComponentCallbacks cb = new ComponentCallbacks() {
            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                // Variant is always empty here, so only language and country are tracked.
                LocaleManager.setLocale(LocaleManager.this, new LocaleInfo(newConfig.locale.getLanguage(), newConfig.locale.getCountry(), ""));
            }

            @Override
            public void onLowMemory() {
            }
        };

        ScanApp.getInstance().registerComponentCallbacks(cb);
    }

    static void setLocale(LocaleManager inst, LocaleInfo info) {
        inst.locale = info;
    }

    public static LocaleManager getInstance() {
        return INSTANCE;
    }

    public String getCountry2() {
        return locale.country;
    }

    public String getLanguage3() {
        return locale.language;
    }

    public boolean isChineseMainland() {
        // True only when the remote check is enabled and the locale is exactly zh with CN; zh with
        // TW, for example, gives false.
        return RemoteSettings.instance.isEnableCnUserCheck() && "zh".equals(locale.language) && "CN".equals(locale.country);
    }

    public static final class LocaleInfo {
        public final String language;
        public final String country;
        public final String tag;
        public final String variant;

        public LocaleInfo(String lang, String country, String variant) {
            this.language = lang;
            this.country = country;
            this.tag = TextUtil.joinNonEmpty("_", lang, country);
            this.variant = variant;
        }

        /**
         * Equality and hash use only the tag, so two infos with the same language and country but
         * different variants are equal.
         */
        @Override
        public boolean equals(Object obj) {
            if (obj instanceof LocaleInfo) {
                return TextUtil.equalsText(((LocaleInfo) obj).tag, tag);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return tag.hashCode();
        }
    }
}
