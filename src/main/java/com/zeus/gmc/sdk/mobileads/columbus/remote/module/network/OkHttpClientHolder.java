/*
 * Keeps one lazily built OkHttp client for the SDK, together with the application context it
 * depends on. initialize should run before the first getOkHttpClient call: the context supplies
 * the cache directory and the user agent, and with a null context the client gets no disk cache.
 * The client has 30-second timeouts, a dispatcher on the shared network executor, an interceptor
 * that sets User-Agent, a logging interceptor whose level setLogEnabled switches, and a domain
 * config as network interceptor.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module.network;

import android.content.Context;
import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.internal.util.DeviceUtils;
import com.zeus.gmc.sdk.mobileads.columbus.internal.util.ThreadPools;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.Servers;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils;

import okhttp3.Cache;
import okhttp3.Dispatcher;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

import domainconfig.DefaultDomainConfig;
import domainconfig.DomainConfig;

import java.io.File;
import java.io.IOException;
import java.net.URLDecoder;
import java.security.KeyManagementException;
import java.util.concurrent.TimeUnit;

public class OkHttpClientHolder {
    private static final String TAG = "OkHttpClientHolder";

    private static final int DEFAULT_TIME_OUT = 30;

    private static Context mContext;
    private static String sUserAgent;
    private static HttpLoggingInterceptor mLogInterceptor = new HttpLoggingInterceptor(
            new HttpLoggingInterceptor.Logger() {
                @Override
                public void log(String message) {
                    try {
                        // Messages are URL-decoded for readability; if decoding throws, e.g. on a
                        // stray '%', the raw text is logged.
                        MLog.i("OkHttp", URLDecoder.decode(message));
                    } catch (Exception e) {
                        MLog.i("OkHttp", message);
                    }
                }
            });

    /**
     * Volatile so the double-checked lock in getOkHttpClient publishes a fully built client to
     * other threads.
     */
    public static volatile OkHttpClient mOkHttpClient;

    private static void enableTls(OkHttpClient.Builder builder) {
    }

    private static Interceptor getHeaderIntercepter() {
        return new Interceptor() {
            @Override public Response intercept(Chain chain) throws IOException {
                Request request = chain.request();
                // Removing before adding leaves exactly one User-Agent, overriding any value the
                // caller set.
                Request build = request.newBuilder().removeHeader("User-Agent").addHeader(
                        "User-Agent", getUserAgent()).build();
                return chain.proceed(build);
            }
        };
    }

    public static OkHttpClient getOkHttpClient() throws KeyManagementException {
        if (mOkHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    // Logging starts off; the level lives on the shared interceptor object, so
                    // later setLevel calls affect the built client.
                    mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    DomainConfig config =
                            new DefaultDomainConfig.DomainConfigBuilder().queryKeys(new String[] { "r" }).debug(false).domains(Servers.getDomainList()).build();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder();
                    builder.connectTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .writeTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .readTimeout(DEFAULT_TIME_OUT, TimeUnit.SECONDS)
                            .dispatcher(new Dispatcher(ThreadPools.NETWORK_EXECUTOR))
                            .addInterceptor(getHeaderIntercepter())
                            .addInterceptor(mLogInterceptor)
                            .addNetworkInterceptor(config);
                    // An empty string, from a null context or a failed directory lookup, means the
                    // client is built without a cache.
                    String cacheDir = NetWorkUtils.getOkHttpCacheDir(mContext);
                    if (!TextUtils.isEmpty(cacheDir)) {
                        builder.cache(new Cache(new File(cacheDir),
                                NetWorkUtils.MAX_CACHE_SIZE));
                    }
                    enableTls(builder);
                    mOkHttpClient = builder.build();
                }
            }
        }
        return mOkHttpClient;
    }

    private OkHttpClientHolder() {

    }

    public static Context getApplicationContext() {
        return mContext;
    }

    private static String getUserAgent() {
        // Only a non-empty agent is cached; a null agent returns "" and is looked up again on the
        // next call.
        if (!TextUtils.isEmpty(sUserAgent)) {
            return sUserAgent;
        }
        String ua;
        try {
            ua = DeviceUtils.getUserAgent(mContext);
        } catch (Exception e) {
            // Falls back to the JVM's http.agent property when the device lookup throws.
            ua = System.getProperty("http.agent");
        }
        if (ua == null) {
            return "";
        }
        // Escape characters outside printable ASCII so the header value stays valid.
        StringBuilder buffer = new StringBuilder();
        final int length = ua.length();
        for (int i = 0; i < length; ++i) {
            final char c = ua.charAt(i);
            // Keeps codes 0x20 through 0x7E; any other char becomes a backslash, 'u' and four
            // lowercase hex digits, so 'é' (0xE9) yields u00e9 after the backslash.
            if (c > '\037' && c < '\177') {
                buffer.append(c);
            }
            else {
                buffer.append(String.format("\\u%04x", (int)c));
            }
        }
        sUserAgent = buffer.toString();
        return sUserAgent;
    }

    public static void initialize(Context context) {
        // The client is built only once, so a context set after the first getOkHttpClient call no
        // longer affects its cache directory.
        mContext = context;
    }

    public static void setLogEnabled(boolean isDebug) {
        try {
            if (isDebug) {
                // The client is built first because its construction resets the level to NONE;
                // setting BODY afterwards keeps that reset from overwriting it.
                getOkHttpClient();
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            } else {
                mLogInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
        } catch (Exception e) {
            // Failures are only logged.
            MLog.i(TAG, e.getMessage());
        }
    }
}
