/*
 * Reads cloud-pushed settings through reflective calls into MiuiSettings.SettingsCloudData. When
 * the platform class is absent or the call fails, it returns a fixed fallback instead of throwing.
 */
package com.miui.global.packageinstaller.compat;

import app.helper.ReflectUtilHelper;

import android.content.ContentResolver;

public class MiuiSettingsCompat {
    public static final String TAG = "MiuiSettingsCompat";
    /**
     * On failure the result is false whatever defValue is. If the helper yields null, the Boolean
     * unboxing throws inside the try and also ends in false.
     */
    public static boolean getCloudDataBoolean(ContentResolver cr, String module, String key,
            boolean defValue) {
        try{
            Class<?> cls = Class.forName("android.provider.MiuiSettings$SettingsCloudData");
            Class[] paramTypes = {ContentResolver.class, String.class, String.class, boolean.class};
            return (Boolean)ReflectUtilHelper.invokeReflectUtil(TAG, cls, boolean.class, "getCloudDataBoolean", paramTypes, cr, module, key, defValue);
          }catch(Exception e){
                e.printStackTrace();
          }
          return false;
    }

    /**
     * Any failure gives the empty string, not defVal.
     */
    public static String getCloudDataString(ContentResolver cr, String module, String key,
            String defVal) {
        try {
            Class<?> cls = Class.forName("android.provider.MiuiSettings$SettingsCloudData");
            Class[] paramTypes = {ContentResolver.class, String.class, String.class, String.class};
            return (String) ReflectUtilHelper.invokeReflectUtil(TAG, cls, String.class, "getCloudDataString", paramTypes, cr,  module, key, defVal);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }
}
