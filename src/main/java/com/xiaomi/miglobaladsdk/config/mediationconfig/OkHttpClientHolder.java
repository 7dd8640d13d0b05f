/*
 * Lazily builds one shared OkHttp client for mediation config requests, with 30-second timeouts, a
 * connection pool, a User-Agent rewriting interceptor, a logging interceptor and a network
 * interceptor from AppConfig. initialize supplies the Context that the per-request User-Agent
 * lookup reads; if that lookup throws, the system http.agent property is used instead.
 * setLogEnabled changes the level of the single static logging interceptor, so it affects the
 * client already built as well as later requests.
 */
package com.xiaomi.miglobaladsdk.config.mediationconfig;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import okhttp3.ConnectionPool;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Response;

import com.xiaomi.utils.EncodingUtils;
import com.xiaomi.utils.DeviceUtils;
import okhttp3.logging.HttpLoggingInterceptor;

import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import com.xiaomi.utils.Logger;
import common.PoolConstants;

import settings.ConfigReader;

import netconfig.AppConfig;
import netconfig.AppConfigBuilder;

public class OkHttpClientHolder {

    /**
     * Volatile so that the double-checked lazy init in getOkHttpClient publishes a fully built
     * client to other threads.
     */
    public static volatile OkHttpClient mOkHttpClient;
    private static Context appContext;
    /**
     * Read once at class load; body logging is allowed only when this value parses as true.
     */
    private static final String debugLogSwitch = ConfigReader.getString(EncodingUtils.decodeKey("ZGVidWcuYWQuc0xvZw=="), "false");
    private static int logCallCount = 0;

    static  String getUserAgent() {
        return buildUserAgent();
    }

    private OkHttpClientHolder() {
    }

    private static void configureClient(OkHttpClient.Builder builder) {

    }

    /**
     * Runs on each request and replaces any User-Agent the caller set with the one from
     * buildUserAgent, so the value is recomputed on every call rather than cached.
     */
    private static Interceptor createUserAgentInterceptor() {
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws java.io.IOException {
                return chain.proceed(chain.request().newBuilder().removeHeader("User-Agent").addHeader("User-Agent", getUserAgent()).build());
            }
        };
    }

    private static String buildUserAgent() {
        String origin = null;
        try {
            origin = DeviceUtils.getWebViewUserAgent(appContext);
        }catch (Exception e){
            origin = System.getProperty("http.agent");
        }

        StringBuilder sb = new StringBuilder();
        for (int i = 0, length = origin.length(); i < length; i++) {
            char c = origin.charAt(i);
            if ((c > 0x1f && c < 0x7f)) {
                sb.append(c);
            } else {
                sb.append(String.format("\\u%04x", (int) c));
            }
        }
        return sb.toString();
    }


    /**
     * Decodes percent-escapes, then splits long messages into 4000-character pieces to stay under
     * the logcat entry size limit. A 9000-character message gives chunkCount 2 and logs 0 to 4000,
     * 4000 to 8000, then the rest from 8000. A failure while decoding is logged as an error
     * instead of propagating into the request.
     */
    private static HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor(new HttpLoggingInterceptor.Logger() {
        @Override
        public void log(String message) {
            if (TextUtils.isEmpty(message)) {
                return;
            }
            try {
                message = URLDecoder.decode(message);

                if (message.length() > 4000) {
                    int chunkCount = message.length() / 4000; // integer division
                    for (int i = 0; i <= chunkCount; i++) {
                        int max = 4000 * (i + 1);
                        if (max >= message.length()) {
                            Log.i("MEDIATION-OkHttp", message.substring(4000 * i));
                        } else {
                            Log.i("MEDIATION-OkHttp", message.substring(4000 * i, max));
                        }
                    }
                } else {
                    Log.i("MEDIATION-OkHttp", message);
                }

            } catch (Exception e) {
                Log.e("MEDIATION-OkHttp", "error:",e);
            }
        }
    });



    /**
     * Double-checked locking: the unlocked read skips the lock once the client exists, and the
     * second check inside stops two racing threads from each building a client. The first build
     * resets logging to NONE.
     */
    public static OkHttpClient getOkHttpClient() {
        if (mOkHttpClient == null) {
            synchronized (OkHttpClient.class) {
                if (mOkHttpClient == null) {
                    loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
                    AppConfig appConfig = new AppConfigBuilder.Builder().setEnabled(false).build();
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()

                            .connectTimeout(30L, TimeUnit.SECONDS)

                            .readTimeout(30L, TimeUnit.SECONDS)

                            .writeTimeout(30L, TimeUnit.SECONDS)

                            .connectionPool(new ConnectionPool(PoolConstants.DEFAULT_POOL_SIZE, 5, TimeUnit.MINUTES))

                            .addInterceptor(createUserAgentInterceptor())

                            .addInterceptor(loggingInterceptor)

                            .addNetworkInterceptor(appConfig);

                    configureClient(builder);

                    mOkHttpClient = builder.build();
                }
            }
        }
        return mOkHttpClient;
    }

    public static void initialize(Context context){
        appContext = context;
    }

    /**
     * BODY level needs both the argument and the debug switch to be true; any other combination
     * sets NONE. The client is built first so that its first-build reset to NONE cannot overwrite
     * the BODY level set here.
     */
    public static void setLogEnabled(boolean enabled){
        try {
            if(enabled && Boolean.parseBoolean(debugLogSwitch)) {
                getOkHttpClient();//initialize singleton
                OkHttpClientHolder.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
            }else{
                OkHttpClientHolder.loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
            }
            // The call counter wraps back to 0 when it reaches 1000.
            if (++logCallCount >= 1000) {
                logCallCount = 0;
            }
        }catch (Exception e){
            Logger.e("MEDIATION-OkHttp", e.getMessage());
        }
    }
}
