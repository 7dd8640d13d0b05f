/*
 * Static helpers that turn raw app-info strings into display text: a millisecond timestamp into a
 * day/month/year date, an &-separated category list into its first entry, and a download count
 * into a short K+ or M+ form. Each returns null or empty input unchanged.
 */
package com.xiaomi.mobileads.columbus;

import com.xiaomi.utils.Logger;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class GetAppsInfoUtils {
    private static final String TAG = "GetAppsInfoUtils";

    /**
     * 以1661353378608的格式返回毫秒数，并转化为dd/mm/yyyy的格式
     */
    public static String formatDate(String releaseDate) {
        if (TextUtils.isEmpty(releaseDate)) {
            return releaseDate;
        }
        String result = null;
        try {
            // Non-numeric input throws here and the method returns null; formatting uses the
            // default locale and time zone.
            Date date = new Date(Long.parseLong(releaseDate));
            SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
            result = dateFormat.format(date);
        } catch (Exception e) {
            Logger.e(TAG, "formatDate error");
        }
        return result;
    }

    /**
     * 取第一个分类作为class返回
     */
    public static String getCategoryName(String categoryName) {
        if (TextUtils.isEmpty(categoryName)) {
            return categoryName;
        }
        String result = categoryName;
        // "Games&Puzzle" gives "Games"; "&Puzzle" gives ""; "&&" splits to an empty array, so the
        // input comes back unchanged.
        String[] split = categoryName.split("&");
        if (split.length > 0) {
            result = split[0];
        }
        return result;
    }

    public static String getDownloadCount(String count) {
        if (TextUtils.isEmpty(count)) {
            return count;
        }
        String res = null;
        try {
            StringBuilder countAppend = new StringBuilder();
            // Non-numeric input returns null; negatives fall into the first branch unchanged.
            long cnt = Long.parseLong(count);
            if (cnt < 1_000L) {
                countAppend.append(cnt);
            } else if (cnt < 1_000_000) {
                // Integer division truncates: 1500 gives "1K+", 999999 gives "999K+", 2345678
                // gives "2M+".
                countAppend.append(cnt / 1000L);
                countAppend.append("K+");
            } else {
                countAppend.append(cnt / 1_000_000L);
                countAppend.append("M+");
            }
            if (!TextUtils.isEmpty(countAppend)) {
                res = countAppend.toString();
            }
        } catch (Exception e) {
            Logger.e(TAG, "getDownloadCount error");
        }
        return res;
    }
}
