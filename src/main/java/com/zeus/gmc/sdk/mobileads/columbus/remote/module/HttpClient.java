package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

/**
 * Sends one request and hands back its response, or null when it fails.
 */
public abstract class HttpClient {
    public abstract HttpResponse performRequest(HttpRequest httpRequest);
}
