package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import android.net.Uri;
import android.text.TextUtils;

import java.util.List;

/**
 * A request for {@link HttpClient}: a GET sends its query in the URL, a POST sends it as a form.
 */
public class HttpRequest {
    public enum Method {
        GET, POST
    }

    private final String mUrl;
    private final Method mMethod;
    private final List<KeyValuePair> mQuery;
    private final List<KeyValuePair> mHeaders;

    public HttpRequest(String url, Method method, List<KeyValuePair> query, List<KeyValuePair> headers) {
        mUrl = url;
        mMethod = method;
        mQuery = query;
        mHeaders = headers;
    }

    /**
     * The URL with a GET's query pairs appended; a POST's URL as given.
     */
    public String buildFullUrl() {
        if (mMethod != Method.GET || mQuery == null || mQuery.isEmpty()) {
            return mUrl;
        }
        Uri.Builder builder = Uri.parse(mUrl).buildUpon();
        for (KeyValuePair pair : mQuery) {
            if (pair != null && !TextUtils.isEmpty(pair.getName())) {
                builder.appendQueryParameter(pair.getName(), pair.getValue());
            }
        }
        return builder.build().toString();
    }

    public List<KeyValuePair> getPostQuery() {
        return mMethod == Method.POST ? mQuery : null;
    }

    public List<KeyValuePair> getHeaders() {
        return mHeaders;
    }

    public Method getMethod() {
        return mMethod;
    }
}
