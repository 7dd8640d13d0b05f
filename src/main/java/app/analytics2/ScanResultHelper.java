/*
 * Interprets opaque scan or blacklist responses. isVirus and getAppDescription read the response
 * through reflection. isBlacklisted checks BlackListBeanItem fields directly or falls back to
 * isVirus. On low-RAM devices the reflective paths are skipped and fixed values are returned.
 */
package app.analytics2;

import android.util.Log;

import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.utils.ReflectUtil;

import app.helper.SystemInfo;

public abstract class ScanResultHelper {

    /**
     * Only a getType result of 2 or 3 counts, and any exception from the reflective call yields
     * false.
     */
    public static boolean isVirus(Object resp) {
        if(SystemInfo.isLowRamDevice()) {
            Log.d("androidgo", "is not MIUI os & is virus: false");
            return false;
        }
        try {
            int virus = (int) ReflectUtil.invokeMethodOnInstance(resp, int.class, "getType", null);
            return (resp != null && (virus == 2 || virus == 3));
        }catch (Exception e){
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A BlackListBeanItem counts when getMType is non-null, nonzero and below 100: 5 gives true,
     * while 0 or 150 give false. Null input gives false.
     */
    public static boolean isBlacklisted(Object resp) {
        if (resp instanceof BlackListBeanItem){
            BlackListBeanItem appBean = (BlackListBeanItem) resp;
            return appBean.getMType() != null  && appBean.getMType() != 0 && appBean.getMType() < 100;
        }else if (resp != null) {
            return isVirus(resp);
        }

        return false;
    }

    public static String getAppDescription(Object resp) {
        if(SystemInfo.isLowRamDevice()) {
            String desc = "developing";
            Log.d("androidgo", "is not MIUI os & desc is: "+"Android Go待适配");
            return desc;
        }
        try {
            return (String) ReflectUtil.invokeMethodOnInstance(resp, String.class, "getDescription", null);
        }catch (Exception e){
            e.printStackTrace();
        }

        return "";
    }

}
