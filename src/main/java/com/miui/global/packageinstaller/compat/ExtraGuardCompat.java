/*
 * Reaches a platform virus-scanning service in two ways: a reflective call to
 * ExtraGuard.checkApkForVirusInfo for one APK, and a query of the guard content provider whose
 * rows are copied into EngineInfo objects. getEngineList gets its cursor from getEngineDataCursor
 * and closes it itself. The column-name constants must match the provider's columns. Failures are
 * swallowed, so callers receive null instead of an exception.
 */
package com.miui.global.packageinstaller.compat;

import util.CloseHelper;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.utils.ReflectUtil;

import java.util.ArrayList;
import java.util.List;

public class ExtraGuardCompat {
    private static final String TAG = "ExtraGuardCompat";
    public static final String GUARD_PROVIDER_URI_STR = "content://guard/engine_info_list";
    public static final String TENCENT_ENGINE_NAME = "TENCENT";
    public static final String TENCENT_ENGINE_NAME_SERVER = "tencent";
    public static final String AVAST_ENGINE_NAME = "Avast";
    public static final String AVAST_ENGINE_NAME_SERVER = "avast";
    public static final String AVL_ENGINE_NAME = "AVL";
    public static final String AVL_ENGINE_NAME_SERVER = "avl";

    public static final class CursorColumnName {
        public static final String NAME = "Name";
        public static final String NAME_STRING = "NameString";
        public static final String DESC_NAME = "DescriptionName";
        public static final String ENGINE_ENABLE = "Enable";
        public static final String SUPPORT_CLOUD = "SupportCloud";
    }

    /**
     * The platform result is returned untyped. Null means the class or method was unavailable or
     * the call threw, and the cause is logged only at debug level.
     */
    public static Object checkApkForVirusInfo(Context context, Uri uri, boolean onlyTencent) {
        try {
            Class cls = Class.forName("miui.provider.ExtraGuard");
            Class[] paramTypes = new Class[]{Context.class, Uri.class, Boolean.TYPE};
            Object[] values = new Object[]{context, uri, onlyTencent};
            return ReflectUtil.invokeStaticMethodOf(cls, Object.class, "checkApkForVirusInfo", paramTypes, values);
        } catch (Exception e) {
            Log.d(TAG, e.toString());
        }
        return null;
    }

    /**
     * Returns null if building or running the query fails. A non-null cursor belongs to the
     * caller, who must close it.
     */
    public static Cursor getEngineDataCursor() {
        Cursor cursor;
        try {
            Uri uri = Uri.parse(GUARD_PROVIDER_URI_STR);
            cursor = ScanApp.getContext().getContentResolver().query(uri, null, null, null, null);
        } catch (Exception e) {
            e.printStackTrace();
            cursor = null;
        }
        return cursor;
    }

    /**
     * There are three outcomes: null when the cursor is null or reading a row throws, an empty
     * list when the provider has no rows, and otherwise one EngineInfo per row in cursor order.
     */
    public static List<EngineInfo> getEngineList() {
        List<EngineInfo> list = null;
        Cursor cursor = getEngineDataCursor();
        try {
            list = new ArrayList();
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    EngineInfo info = new EngineInfo();
                    info.name = cursor.getString(cursor.getColumnIndex(CursorColumnName.NAME));
                    info.description = cursor.getString(cursor.getColumnIndex(CursorColumnName.DESC_NAME));
                    info.nameString = cursor.getString(cursor.getColumnIndex(CursorColumnName.NAME_STRING));
                    // Each flag is true only for the integer 1; any other number, such as 2, reads
                    // as false.
                    info.enable = cursor.getInt(cursor.getColumnIndex(CursorColumnName.ENGINE_ENABLE)) == 1;
                    info.supportCloud = cursor.getInt(cursor.getColumnIndex(CursorColumnName.SUPPORT_CLOUD)) == 1;
                    list.add(info);
                }
            } else {
                list = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            list = null;
        } finally {
            // Because this runs in finally, the cursor is passed to close on every path, including
            // when it is null or a row failed.
            CloseHelper.close(cursor);
        }
        return list;
    }

    public static class EngineInfo {
        public String name;
        public String description;
        public String nameString;
        public boolean enable;
        public boolean supportCloud;
    }
}
