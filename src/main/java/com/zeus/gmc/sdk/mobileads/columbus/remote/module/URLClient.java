/*
 * Sends an HttpRequest through the shared OkHttp client and wraps a status-200 reply as an
 * HttpResponse. performRequest delegates to interceptOk, which appends the region query parameter,
 * copies the request headers and builds a form body for POST through postForOk. It also unwraps
 * gzip when the server's custom encoding header asks for it. Any other status or any exception
 * yields null.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.text.TextUtils;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.AndroidUtils;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.MLog;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.GZIPInputStream;

public class URLClient extends HttpClient {
    private static final String TAG = "URLClient";

    /**
     * Builds a URL-encoded form from the post query; null pairs and pairs with an empty name or
     * value are dropped, so a null or empty list still posts an empty form.
     */
    private void postForOk(Request.Builder builder, final HttpRequest request) {
        FormBody.Builder form = new FormBody.Builder();
        List<KeyValuePair> queryList = request.getPostQuery();
        if (queryList != null && !queryList.isEmpty()) {
            for (int i = 0; i < queryList.size(); i++) {
                KeyValuePair pair = queryList.get(i);
                if (pair != null && !TextUtils.isEmpty(pair.getName()) &&
                        !TextUtils.isEmpty(pair.getValue())) {
                    form.add(pair.getName(), pair.getValue());
                }
            }
        }
        builder.post(form.build());
    }

    public HttpResponse interceptOk(HttpRequest httpRequest) {
        String url = httpRequest.buildFullUrl();
        Response response = null;
        try {
            OkHttpClient client = OkHttpClientHolder.getOkHttpClient();
            // HttpUrl.parse returns null for an unparseable URL; the resulting exception is caught
            // below and the method returns null.
            HttpUrl.Builder fullUrl = HttpUrl.parse(url).newBuilder();
            // The region goes in query parameter "r", the same key OkHttpClientHolder passes to
            // its domain config.
            fullUrl.addQueryParameter("r", AndroidUtils.getRegion(
                    OkHttpClientHolder.getApplicationContext()));
            Request.Builder requestBuilder = new Request.Builder();
            requestBuilder.url(fullUrl.build());
            // Compression is negotiated through custom header names, matched by the
            // AD-Content-Encoding check below.
            requestBuilder.addHeader("AD-Accept-Encoding", "gzip");
            List<KeyValuePair> headerList = httpRequest.getHeaders();
            if (headerList != null) {
                for (KeyValuePair header : headerList) {
                    // Any User-Agent added here is replaced by the holder's header interceptor.
                    requestBuilder.addHeader(header.getName(), header.getValue());
                }
            }
            if (httpRequest.getMethod() == HttpRequest.Method.POST) {
                postForOk(requestBuilder, httpRequest);
            } else {
                requestBuilder.get();
            }
            response = client.newCall(requestBuilder.build()).execute();
            // Only status 200 produces a result; the response is left open so the returned stream
            // stays readable, which leaves closing it to the caller.
            if (response != null && response.code() == 200) {
                InputStream inputStream = response.body().byteStream();
                String gzip = response.header("AD-Content-Encoding");
                if (!TextUtils.isEmpty(gzip)) {
                    String lowerContentEncode = gzip.toLowerCase(Locale.ROOT);
                    // The match is a case-insensitive substring, e.g. "X-GZIP" lowers to "x-gzip"
                    // and is decompressed, while "deflate" is passed through raw.
                    if (!TextUtils.isEmpty(lowerContentEncode) &&
                            lowerContentEncode.indexOf("gzip") >= 0) {
                        // GZIPInputStream reads the gzip header on construction, so a body that is
                        // not gzip throws here and reaches the catch, which closes the response.
                        inputStream = new GZIPInputStream(response.body().byteStream());
                    }
                }
                return new HttpResponse(response.code(), response.body().contentType(), inputStream);
            }
            if (response != null) {
                response.close();
            }
        } catch (Exception e) {
            MLog.e(TAG, "performRequest", e);
            if (response != null) {
                response.close();
            }
        }
        // Reached on any non-200 status or any exception.
        return null;
    }

    @Override public HttpResponse performRequest(HttpRequest httpRequest) {
        return interceptOk(httpRequest);
    }
}
