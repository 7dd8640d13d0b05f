package app.net;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

/** Builds the HTTP client the signed requests share. */
public abstract class ClientFactory {
    public static OkHttpClient.Builder create() {
        return new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS);
    }
}
