/*
 * Network helpers around the holder's shared client: getBitmap fetches and decodes an image
 * through it, and getOkHttpCacheDir supplies the directory that client uses for its disk cache, so
 * the size cap and the max-age here apply to the same cache.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;

import okhttp3.CacheControl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.File;
import java.io.IOException;
import java.security.KeyManagementException;
import java.util.concurrent.TimeUnit;

public class NetWorkUtils {

    /**
     * 50 * 1024 * 1024 = 52,428,800 bytes.
     */
    public static final int MAX_CACHE_SIZE = 50 * 1024 * 1024;
    /**
     * Seconds: 2 * 60 * 60 = 7,200, i.e. two hours.
     */
    public static final int MAX_CACHE_AGE = 2 * 60 * 60;

    private static final String TAG = "NetWorkUtils";
    private static final String CACHE_FILE_NAME = "cache_ok_http_gmc";

    public static Bitmap getBitmap(String imageUrl) throws KeyManagementException {
        try {
            // Only IOException is caught below, so a KeyManagementException from building the
            // client propagates as declared.
            OkHttpClient okHttpClient = OkHttpClientHolder.getOkHttpClient();
            CacheControl cacheControl =
                    new CacheControl.Builder().maxAge(MAX_CACHE_AGE, TimeUnit.SECONDS).build();
            Request request =
                    new Request.Builder().url(imageUrl).get().cacheControl(cacheControl).build();
            // try-with-resources closes the response once decoding finishes; decodeStream returns
            // null when the bytes are not an image.
            try (Response response = okHttpClient.newCall(request).execute()) {
                if (response.body() != null) {
                    return BitmapFactory.decodeStream(response.body().byteStream());
                }
            }
        } catch (IOException e) {
            MLog.e(TAG, "getBitmap had Exception, ", e);
        }
        // Null covers a missing body, an undecodable image and an I/O failure.
        return null;
    }

    private static String getCacheDir(Context context, String cacheName) {
        String fileDir = "";
        // A null context yields "", which OkHttpClientHolder treats as no cache.
        if (context == null) {
            return fileDir;
        }
        try {
            final File parentPath = context.getCacheDir();
            final String absolutePath = parentPath.getAbsolutePath();
            final File cacheDir = new File(absolutePath, cacheName);
            // mkdirs also creates missing parents; the path is returned whether or not creation
            // succeeded.
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            fileDir = cacheDir.getAbsolutePath();
        } catch (Exception e) {
            // Any failure leaves fileDir as "", so the client is then built without a cache.
            MLog.e("", "get root dir exception: ", e);
        }
        return fileDir;
    }

    public static String getOkHttpCacheDir(Context context) {
        return getCacheDir(context, CACHE_FILE_NAME);
    }
}
