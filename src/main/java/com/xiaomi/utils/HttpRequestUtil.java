/*
 * Sends HTTP GET and form POST requests through OkHttp on the shared network executor and reports
 * each outcome to a ResponseCallback. The enqueue methods fill a Request and submit it.
 * executeRequest then runs on the executor thread: it copies the headers, asks for gzip through a
 * custom header, sends the request synchronously and, on status 200, passes the headers, body
 * stream (unzipped when the response says gzip) and charset to onResponse. Other status codes,
 * timeouts and exceptions become NetworkError values sent to onError. TlsSocketFactory is a
 * separate SSLSocketFactory that switches on every TLS protocol its sockets support.
 */
package com.xiaomi.utils;

import android.net.SSLCertificateSocketFactory;
import android.text.TextUtils;

import com.xiaomi.miglobaladsdk.NetworkError;
import com.xiaomi.miglobaladsdk.internal.config.UserAgentProvider;
import com.xiaomi.miglobaladsdk.internal.io.IoUtil;
import com.xiaomi.miglobaladsdk.internal.thread.ThreadPools;
import com.xiaomi.utils.network.OkHttpClientHolder;

import okhttp3.FormBody;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.internal.Util;

import com.xiaomi.utils.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.security.KeyManagementException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.zip.GZIPInputStream;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

public class HttpRequestUtil {

    private static Executor executor = ThreadPools.NETWORK_EXECUTOR;

    /**
     * Both methods run on the executor thread. onResponse fires only for status 200. An onError
     * status of -1 means no response arrived.
     */
    public interface ResponseCallback {
        void onResponse(int statusCode, HashMap<String, String> headers, InputStream inStream, String charset, long uncompressedSize);

        void onError(int statusCode, NetworkError error);
    }

    /**
     * Returns null when the executor refuses the task. The given headers are merged over the
     * preset User-Agent, so a caller key of the same name replaces it.
     */
    public static Request enqueueRequestWithBody(String url, FormBody.Builder body, Map<String, String> headers, ResponseCallback callback) {
        Request request = new Request();
        request.setRequestBody(body);
        request.setUrl(url);
        request.setCallback(callback);
        request.setBodyType(1);
        if (headers != null && !headers.isEmpty()) {
            request.addHeaders(headers);
        }

        if (submitTask(executor, request)) {
            return request;
        } else {
            return null;
        }
    }

    /**
     * Same submission path as the POST variant, but with no caller headers and the query string
     * appended to the URL first.
     */
    public static Request enqueueGetRequest(String url, String queryString, ResponseCallback callback) {
        Request request = new Request();
        String requestUrl = appendQueryString(url, queryString);
        request.setUrl(requestUrl);
        request.setCallback(callback);
        request.setBodyType(0);

        if (submitTask(executor, request)) {
            return request;
        } else {
            return null;
        }
    }

    /**
     * Returns null when reading fails or the charset name is unknown, since both exceptions are
     * caught here.
     */
    public static String readStreamAsString(InputStream is, String charSet) {
        try {
            byte[] loadedBytes = readStreamBytes(is);
            if (loadedBytes != null) {
                return new String(loadedBytes, charSet);
            }
        } catch (Exception ex) {
            Logger.e("gbb_stacktrace_tag", "stackerror:", ex);
        }
        return null;
    }

    /**
     * Example: "text/html; charset=ISO-8859-1" splits on ";" into two parts. The first is skipped,
     * and the second, trimmed and split on "=", gives ["charset", "ISO-8859-1"], so the result is
     * "ISO-8859-1". The key match is case-sensitive, and a missing or malformed parameter leaves
     * "UTF-8".
     */
    public static String parseCharset(String contentTypeString) {
        String charset = "UTF-8";
        if (!TextUtils.isEmpty(contentTypeString)) {
            String[] args = contentTypeString.split(";");
            for (int i = 1; i < args.length; i++) {
                String[] charsetParts = args[i].trim().split("=");
                if (charsetParts.length == 2 && charsetParts[0].equals("charset")) {
                    charset = charsetParts[1];
                    break;
                }
            }
        }
        return charset;
    }

    public static String appendQueryString(String url, String queryString) {
        if (!TextUtils.isEmpty(queryString)) {
            // Only a trailing "?" suppresses the added separator. The trim applies to the check
            // alone; the untrimmed url is what gets concatenated.
            if (url.trim().endsWith("?")) {
                url = new StringBuilder().append(url).append(queryString).toString();
            } else {
                url = new StringBuilder().append(url).append("?").append(queryString).toString();
            }
        }
        return url;
    }

    private static void notifyError(ResponseCallback callback, int statusCode, NetworkError error) {
        if (callback != null) {
            callback.onError(statusCode, error);
        }
    }

    /**
     * Returns false only when execute itself throws, such as a rejected task. Exceptions thrown
     * inside the task are just logged and reach no callback.
     */
    private static boolean submitTask(Executor executor, Request request) {
        try {
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    try {
                        executeRequest(request);
                    } catch (Exception ex) {
                        Logger.e("stacktrace_tag", "stackerror:", ex);
                    }
                }
            });
            return true;
        } catch (Exception ex) {
            Logger.e("stacktrace_tag", "stackerror:", ex);
            return false;
        }
    }

    /**
     * Reads in 1024-byte chunks until read returns -1. It does not close the stream, and it
     * returns null on any read failure.
     */
    public static byte[] readStreamBytes(InputStream is) {
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            int readCount;
            while ((readCount = is.read(bytes)) >= 0) {
                bos.write(bytes, 0, readCount);
            }
            bos.flush();
            return bos.toByteArray();
        } catch (Exception ex) {
            Logger.e("stacktrace_tag", "stackerror:", ex);
        }
        return null;
    }

    private static void executeRequest(Request request) throws KeyManagementException {
        int statusCode = -1;
        InputStream inputStream = null;
        ResponseCallback callback = request.callback;
        // An empty URL is reported with status -1 without touching the network.
        if (TextUtils.isEmpty(request.url)) {
            // invalid url
            notifyError(callback, statusCode, NetworkError.NETWORK_URL_ERROR);
            return;
        }
        OkHttpClient client = OkHttpClientHolder.getOkHttpClient();
        okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
        builder.url(request.url);

        Map<String, String> headers = request.headers;
        // Includes the User-Agent preset by the Request constructor plus any caller headers.
        Iterator<String> iterator = headers.keySet().iterator();
        while (iterator.hasNext()) {
            String key = iterator.next();
            builder.addHeader(key, headers.get(key));
        }
        builder.addHeader("AD-Accept-Encoding", "gzip");
        if (request.bodyType == 1) {
            // post
            final FormBody.Builder requestBody = request.getRequestBody();
            final byte[] bodyBs = request.getBodyBytes();
            // Body precedence is the form builder, then raw bytes sent with no media type, then
            // OkHttp's empty body.
            builder.post(requestBody != null ? requestBody.build() : (bodyBs != null ? RequestBody.create(null, bodyBs) : Util.EMPTY_REQUEST));
        } else {
            // get
            builder.get();
        }
        try {
            // Blocking call, acceptable because this runs on the executor thread rather than the
            // caller's.
            Response response = client.newCall(builder.build()).execute();
            statusCode = response.code();
            if (statusCode == 200) {
                HashMap<String, String> outHeaders = new HashMap<>();
                Headers headersDelegate = response.headers();
                for (int i = 0; i < headersDelegate.size(); i++) {
                    // Keyed by header name, so a repeated header keeps only its last value.
                    outHeaders.put(headersDelegate.name(i), headersDelegate.value(i));
                }
                inputStream = response.body().byteStream();
                String charset = parseCharset(response.header("Content-Type"));
                String adEncoding = response.header("AD-Content-Encoding");
                boolean gzip = false;
                if (!TextUtils.isEmpty(adEncoding)) {
                    adEncoding = adEncoding.toLowerCase(Locale.ROOT);
                    if (!TextUtils.isEmpty(adEncoding) && adEncoding.contains("gzip")) {
                        gzip = true;
                    }
                }
                if (gzip) {
                    // GZIPInputStream reads the gzip header in its constructor. A malformed body
                    // therefore throws here and lands in the generic catch below.
                    inputStream = new GZIPInputStream(response.body().byteStream());
                }
                if (callback != null) {
                    // The size argument is the body length OkHttp reports, -1 when unknown.
                    callback.onResponse(statusCode, outHeaders, inputStream, charset, response.body().contentLength());
                } else {
                    // With no callback the body is still read fully, then only logged.
                    Logger.d("NetWorkRequestUtil", "Discarded response data: " + readStreamAsString(inputStream, charset));
                }
            } else {
                // Closing the unused response releases its connection before the error is
                // reported.
                response.close();
                notifyError(callback, statusCode, NetworkError.NETWORK_RESPONSE_ERROR);
            }
        } catch (SocketTimeoutException ex) {
            // statusCode is still -1 if the timeout came before a response, and 200 if it came
            // while the callback was reading the body.
            notifyError(callback, statusCode, NetworkError.NETWORK_TIMEOUT_ERROR);
        } catch (Exception ex) {
            NetworkError error;
            String tagStr = ex.getMessage();
            if (!TextUtils.isEmpty(tagStr)) {
                // The error type is chosen by message prefix. Any other non-empty message is
                // carried inside NETWORK_OTHER_ERROR.
                if (tagStr.startsWith("ENCODING_ERROR_TAG:")) {
                    error = NetworkError.NETWORK_ENCODING_ERROR;
                } else if (tagStr.startsWith("PROTOCOL_ERROR_TAG:")) {
                    error = NetworkError.NETWORK_PROTOCOL_ERROR;
                } else if (tagStr.startsWith("REDIRECT_ERROR_TAG:")) {
                    error = NetworkError.NETWORK_REDIRECT_ERROR;
                } else {
                    error = NetworkError.NETWORK_OTHER_ERROR.withMessage(tagStr);
                }
            } else {
                error = NetworkError.NETWORK_OTHER_ERROR;
            }
            notifyError(callback, statusCode, error);
        } finally {
            // The stream is closed as soon as onResponse returns, so the callback must read
            // everything before returning. On non-200 paths inputStream is still null here.
            IoUtil.closeQuietly(inputStream);
        }
    }

    /**
     * Defaults to GET with a User-Agent header already set by the constructor.
     */
    public static class Request {
        private HashMap<String, String> headers = new HashMap<String, String>();
        private int bodyType = 0; // 0: get, 1: post
        private FormBody.Builder requestBody;
        private String url;
        private byte[] bodyBytes;
        private ResponseCallback callback;

        public FormBody.Builder getRequestBody() {
            return requestBody;
        }

        public void setBodyType(int bodyType) {
            this.bodyType = bodyType;
        }

        public void setCallback(ResponseCallback callback) {
            this.callback = callback;
        }

        public void setRequestBody(FormBody.Builder requestBody) {
            this.requestBody = requestBody;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public void addHeaders(Map<String, String> headers) {
            if (headers != null && !headers.isEmpty()) {
                this.headers.putAll(headers);
            }
        }

        public byte[] getBodyBytes() {
            return bodyBytes;
        }

        Request() {
            this.headers.put("User-Agent", UserAgentProvider.getUserAgent());
        }
    }

    /**
     * Delegates socket creation to the platform SSLCertificateSocketFactory, then enables on each
     * new socket every supported protocol whose name starts with "TLS".
     */
    public static class TlsSocketFactory extends SSLSocketFactory {

        private SSLSocketFactory delegate;

        public static TlsSocketFactory createWithHandshakeTimeout(int timeout) {
            TlsSocketFactory factory = new TlsSocketFactory();
            // The second argument passes no SSL session cache; the timeout applies to the
            // handshake.
            factory.delegate = SSLCertificateSocketFactory.getDefault(timeout, null);
            return factory;
        }

        private void enableAllProtocols(Socket socket) {
            if (socket instanceof SSLSocket) {
                SSLSocket sslSocket = (SSLSocket) socket;
                List<String> protocols = new ArrayList<>();
                // Example: supported [SSLv3, TLSv1, TLSv1.1, TLSv1.2] gives enabled [TLSv1,
                // TLSv1.1, TLSv1.2].
                for (String protocol : sslSocket.getSupportedProtocols()) {
                    if (protocol != null && protocol.startsWith("TLS")) {
                        protocols.add(protocol);
                    }
                }
                // If no TLS name is found, the socket keeps the delegate's default protocol set.
                if (!protocols.isEmpty()) {
                    sslSocket.setEnabledProtocols(protocols.toArray(new String[0]));
                }
            }
        }

        @Override
        public String[] getDefaultCipherSuites() {
            return delegate.getDefaultCipherSuites();
        }

        @Override
        public String[] getSupportedCipherSuites() {
            return delegate.getSupportedCipherSuites();
        }

        @Override
        public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
            Socket socket = delegate.createSocket(s, host, port, autoClose);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(String host, int port, InetAddress localHost, int localPort)
                throws IOException {
            Socket socket = delegate.createSocket(host, port, localHost, localPort);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress host, int port) throws IOException {
            Socket socket = delegate.createSocket(host, port);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort)
                throws IOException {
            Socket socket = delegate.createSocket(address, port, localAddress, localPort);
            enableAllProtocols(socket);
            return socket;
        }

        @Override
        public Socket createSocket() throws IOException {
            Socket socket = delegate.createSocket();
            enableAllProtocols(socket);
            return socket;
        }

        /**
         * Private so instances come only from createWithHandshakeTimeout, which always sets
         * delegate.
         */
        private TlsSocketFactory() {

        }
    }

}
