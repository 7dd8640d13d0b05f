/*
 * Sends a form POST synchronously through the shared OkHttp client and hands the result to a
 * listener. A 2xx answer with a body goes to onResponse with the status, headers, body stream,
 * Content-Encoding and length, while any other answer or an I/O failure goes to onError.
 * readContent turns such a stream into text.
 */
package com.xiaomi.miglobaladsdk.internal.network;

import com.xiaomi.miglobaladsdk.config.mediationconfig.OkHttpClientHolder;
import com.xiaomi.miglobaladsdk.internal.error.RequestError;
import com.xiaomi.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

/** Form POSTs over the SDK's OkHttp client; the answer or the failure goes to the listener. */
public class HttpRequester {
    private HttpRequester() {
    }

    public interface ResponseListener {
        void onResponse(int statusCode, HashMap<String, String> headers, InputStream is, String encoding, long contentLength);

        void onError(int statusCode, RequestError error);
    }

    /** Runs on the calling thread. A non-2xx answer goes to onError with its code. */
    public static void post(String url, FormBody.Builder body, Map<String, String> headers, ResponseListener listener) {
        Request.Builder request = new Request.Builder().url(url).post(body.build());
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                request.addHeader(header.getKey(), header.getValue());
            }
        }
        // try-with-resources closes the response when the block ends, which also closes its body,
        // so onResponse must read the stream before it returns.
        try (Response response = OkHttpClientHolder.getOkHttpClient().newCall(request.build()).execute()) {
            if (!response.isSuccessful() || response.body() == null) {
                listener.onError(response.code(), new RequestError(response.code(), response.message()));
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            for (String name : response.headers().names()) {
                // response.header gives the last value of a repeated header, so the map keeps one
                // value per name.
                map.put(name, response.header(name));
            }
            listener.onResponse(response.code(), map, response.body().byteStream(),
                    response.header("Content-Encoding"), response.body().contentLength());
        } catch (IOException e) {
            Logger.w("HttpRequester", "post failed: " + e.getMessage());
            // -1 marks that no HTTP status was received.
            listener.onError(-1, new RequestError(-1, e.getMessage()));
        }
    }

    /** The body as UTF-8 text, or "" when it cannot be read. */
    public static String readContent(InputStream is, String encoding) {
        if (is == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            // read returns -1 at end of stream, and the > 0 test also ends the loop on a zero-byte
            // read.
            while ((n = is.read(buffer)) > 0) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } catch (IOException e) {
            // A read failure drops any bytes already read.
            return "";
        }
    }
}
