package carrier;

import android.content.Context;
import android.text.TextUtils;

import com.miui.global.packageinstaller.compat.SystemPropertiesCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The carrier's list of packages it installs itself (comma-separated in the system property
 * ro.carrier.whitelist); empty when the carrier sets none.
 */
public abstract class CarrierConfig {
    public static List<String> getWhiteList(Context context) {
        String value = SystemPropertiesCompat.getString("ro.carrier.whitelist", "");
        if (TextUtils.isEmpty(value)) {
            return new ArrayList<>();
        }
        return new ArrayList<>(Arrays.asList(value.replace(" ", "").split(",")));
    }
}
