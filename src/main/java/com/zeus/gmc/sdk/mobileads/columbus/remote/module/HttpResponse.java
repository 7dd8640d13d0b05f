package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import okhttp3.MediaType;

import java.io.InputStream;

/**
 * A successful response: its status, content type and (already decoded) body stream, which the
 * caller closes.
 */
public class HttpResponse {
    private final int mStatusCode;
    private final MediaType mContentType;
    private final InputStream mContent;

    public HttpResponse(int statusCode, MediaType contentType, InputStream content) {
        mStatusCode = statusCode;
        mContentType = contentType;
        mContent = content;
    }

    public int getStatusCode() {
        return mStatusCode;
    }

    public MediaType getContentType() {
        return mContentType;
    }

    public InputStream getContent() {
        return mContent;
    }
}
