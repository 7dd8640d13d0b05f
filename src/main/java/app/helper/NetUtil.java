/*
 * Builds, signs and sends HTTP requests over OkHttp and returns the response body as a string. The
 * public entry points getSigned, post, postJson and sendRequest all lead into executeRequest. It
 * merges device and session parameters with the caller's map, adds an MD5 signature, and appends a
 * query string for GET. It then calls doRequest, which lazily creates the shared client builder,
 * runs the request and copies a 200 body into a buffer. Shared static state is the common
 * parameter map filled at class load, the client builder, and the form-body buffer guarded by the
 * class lock.
 */
package app.helper;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;

import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;
import com.miui.global.packageinstaller.compat.SystemPropertiesCompat;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import app.analytics2.DebugFlags;
import app.analytics2.PrivacyUtils;
import app.api.ApiEndpoints;
import app.net.ClientFactory;
import app.net.NetworkException;

public abstract class NetUtil {
    private static final String TAG = "PI-NetUtil";
    private static final MediaType formMediaType = MediaType.get("application/x-www-form-urlencoded;charset=UTF-8");
    /**
     * Falls back to "unknown" when the property is unset, so the "d" parameter is always present.
     */
    private static final String DEVICE_NAME = SystemPropertiesCompat.getString("ro.product.device", "unknown");;
    /**
     * Null until the first doRequest creates it; after that it is reused, and executeCall builds a
     * new client from it for each call.
     */
    private static OkHttpClient.Builder httpClient;
    private static final String carrierName = SystemPropertiesCompat.getString("ro.carrier.name", "unknown");
    /**
     * Filled by the static initializer and then only read, when buildParams merges it into every
     * signed request.
     */
    private static final HashMap commonParams = new HashMap();
    // Form body of the request being built; rebuilt for every request.
    private static byte[] requestBodyBytes = null;

    static {
        commonParams.put("d", DEVICE_NAME);
        commonParams.put("c", carrierName);
        commonParams.put("v", SystemInfo.getOsIncremental());
        // Captured once at class load, so every request in this process sends the same "t" value.
        commonParams.put("t", String.valueOf(SystemInfo.sessionTime));
        commonParams.put("nt", "2");
        Context context = ScanApp.getContext();
        PackageManager pm = context.getPackageManager();
        // The version code and advertising id are optional. A failed package lookup skips the id
        // lookup too, while a failed id lookup still keeps "e".
        try {
            commonParams.put("e", String.valueOf(pm.getPackageInfo(context.getPackageName(), 0).versionCode));
            try {
                String advertisingId = DeviceIdHelper.getDeviceId();
                if (!TextUtils.isEmpty(advertisingId)) {
                    commonParams.put("g", advertisingId);
                }
            } catch (Exception e) {
                Log.e(TAG, "getAdvertisingId error", e);
            }
        } catch (PackageManager.NameNotFoundException e2) {
            e2.printStackTrace();
        } catch (Exception e3) {
            Log.e(TAG, "getAdvertisingId error", e3);
        }
    }

    /**
     * Orders pairs by key alone with String.compareTo, so sign can sort parameters into a fixed
     * order regardless of HashMap iteration.
     */
    private static class ParamPair implements Comparable {
        private String name;
        private String value;

        public ParamPair(String name, String value) {
            this.name = name;
            this.value = value;
        }

        static String getName(ParamPair pair) {
            return pair.name;
        }

        static String getValue(ParamPair pair) {
            return pair.value;
        }

        @Override
        public int compareTo(Object o) {
            return compareName((ParamPair) o);
        }

        public int compareName(ParamPair o) {
            return this.name.compareTo(o.name);
        }
    }

    public enum ResultCode {
        OK,
        REDIRECT,
        URL_ERROR,
        NETWORK_ERROR,
        AUTH_ERROR,
        CLIENT_ERROR,
        SERVER_ERROR,
        RESULT_ERROR,
        MiLink_ERROR,
        UNKNOWN_ERROR
    }

    /**
     * Swallows close failures so cleanup in finally blocks cannot replace the real result; a null
     * argument is a no-op.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * Relies on doRequest having created httpClient first.
     */
    private static Response executeCall(Request request) throws IOException {
        return httpClient.build().newCall(request).execute();
    }

    /**
     * Later sources win on key clashes: system params, then commonParams, then region, locale and
     * session id, then the caller's extra map. For example, an extra "l"="fr" replaces the locale
     * before signing.
     */
    public static Map buildParams(Map extra, String secret) {
        Map params = NetUtil.buildSystemParams();
        params.putAll(NetUtil.buildSystemParams());
        params.putAll(commonParams);
        params.put("r", NetworkUtils.getRequestRegion());
        String lang = Locale.getDefault().toString();
        params.put("l", lang);
        params.put("n", SystemInfo.getSessionId());
        if (extra != null) {
            params.putAll(extra);
        }
        // Put last so the signature covers every other entry; a caller-supplied "sign" is
        // overwritten here.
        params.put("sign", NetUtil.sign(params, secret));
        if (DebugFlags.debugEnabled) {
            Log.d("PI-NetUtil", "params=" + params.toString());
        }
        return params;
    }

    /**
     * Joins URL-encoded key=value pairs with '&' in the map's iteration order, and a null value
     * becomes the literal text null. For example, {a=1, b=x y} yields a=1&b=x+y, or the pairs in
     * the other order.
     */
    private static String buildQueryString(Map params) {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        try {
            for (Map.Entry entry : (Set<Map.Entry>) params.entrySet()) {
                if (!first) {
                    result.append('&');
                }
                if (entry.getKey() == null) {
                    continue;
                }
                result.append(URLEncoder.encode((String) entry.getKey(), "UTF-8"));
                result.append('=');
                if (entry.getValue() != null) {
                    result.append(URLEncoder.encode((String) entry.getValue(), "UTF-8"));
                } else {
                    result.append("null");
                }
                first = false;
            }
            return result.toString();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("Encoding not supported: " + result, e);
        }
    }

    public static String getSigned(Map params, String url) {
        return NetUtil.sendRequest(params, url, HttpMethod.GET, "YOUR_SIGN_SECRET");
    }

    /**
     * Any 3xx status is reported as REDIRECT, which executeRequest treats as a failure and answers
     * with null.
     */
    private static boolean isRedirect(int httpResponseCode) {
        return httpResponseCode >= 300 && httpResponseCode < 400;
    }

    /**
     * Queries the system and locale getters again on each call; "version" and "international" are
     * fixed strings.
     */
    public static Map buildSystemParams() {
        Map mParams = new HashMap();
        mParams.put("sdk", String.valueOf(SystemInfo.getSdkInt()));
        mParams.put("os", SystemInfo.getOsIncremental());
        mParams.put("co", LocaleManager.getInstance().getCountry2());
        mParams.put("version", "392");
        mParams.put("miuiBigVersionName", SystemInfo.getOsVersionName());
        mParams.put("miuiBigVersionCode", SystemInfo.getOsVersionCode());
        mParams.put("model", SystemInfo.getModel());
        mParams.put("device", SystemInfo.getDevice());
        mParams.put("lo", SystemInfo.getRegion());
        mParams.put("romSku", SystemInfo.getBuildRegion());
        mParams.put("customization", SystemInfo.getCarrierName());
        mParams.put("network", SystemInfo.getDeviceKey());
        mParams.put("androidVersion", SystemInfo.getAndroidRelease());
        mParams.put("international", "3");
        mParams.put("sla", LocaleManager.getInstance().getLanguage3());
        mParams.put("sco", LocaleManager.getInstance().getCountry2());
        mParams.put("rsa1", String.valueOf(SystemInfo.isXiaomiRvo3()));
        mParams.put("rsa3", SystemInfo.getRsaVersion());
        mParams.put("rsa4", String.valueOf(SystemInfo.isTier123()));
        mParams.put("customRegion", SystemInfo.getCustomizedRegion());
        mParams.put("customCarrier", SystemInfo.getPersistCarrierName());
        mParams.put("customCota", SystemInfo.getCotaCarrier());
        mParams.put("channel_key", SystemInfo.getChannelKey());
        mParams.put("baseChannel", SystemInfo.getMarketBaseChannel());
        return mParams;
    }

    private static byte[] toUtf8Bytes(String input) {
        try {
            return input.getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            return input.getBytes();
        }
    }

    /**
     * BigInteger with signum 1 keeps a leading high bit from making the digest negative. The %032X
     * format zero-pads to 32 uppercase hex digits, so leading zero nibbles are kept.
     */
    private static String md5Hex(String src) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(toUtf8Bytes(src));
            return String.format("%1$032X", new BigInteger(1, md.digest()));
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
    }

    // Sorted "key=value" pairs plus the secret, Base64-encoded, then MD5-hashed.
    public static String sign(Map params, String secret) {
        StringBuilder builder = new StringBuilder();
        ArrayList paramPairs = new ArrayList();
        Iterator iterator = params.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry param = (Map.Entry) iterator.next();
            paramPairs.add(new ParamPair((String) param.getKey(), (String) param.getValue()));
        }
        // String.compareTo orders by UTF-16 code units, so uppercase keys sort before lowercase
        // ones. For example, {b=2, a=1} with secret s becomes "a=1&b=2&s" before encoding.
        Collections.sort(paramPairs);
        int size = paramPairs.size();
        for (int i = 0; i < size; i++) {
            if (i > 0) {
                builder.append("&");
            }
            ParamPair pair = (ParamPair) paramPairs.get(i);
            builder.append(ParamPair.getName(pair));
            builder.append("=");
            // A null value is appended as the text null by StringBuilder, so it is still signed.
            builder.append(ParamPair.getValue(pair));
        }
        builder.append("&").append(secret);
        // Flag 2 is Base64.NO_WRAP, so no line breaks enter the hashed text.
        return md5Hex(Base64.encodeToString(toUtf8Bytes(builder.toString()), 2));
    }

    /**
     * Returns 0 when networking is blocked, the request fails, the body is not JSON or
     * serverTimestamp is absent, so 0 also means no time was obtained.
     */
    public static long fetchServerTimestamp() {
        String str = getSigned(new HashMap<String, String>(), ApiEndpoints.getServerTimeUrl());
        long timestamp = 0;
        if (!TextUtils.isEmpty(str)) {
            try {
                timestamp = new JSONObject(str).optLong("serverTimestamp");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return timestamp;
    }

    /**
     * Only 200 counts as OK. Other 2xx codes such as 204, and every 4xx except 401, fall through
     * to SERVER_ERROR.
     */
    private static ResultCode toResultCode(int code) {
        if (code == 200) {
            return ResultCode.OK;
        }
        if (NetUtil.isRedirect(code)) {
            Log.d(TAG, "Redirect : " + code);
            return ResultCode.REDIRECT;
        }
        if (code == 401) {
            Log.e(TAG, "Network Error : " + code);
            return ResultCode.AUTH_ERROR;
        }
        Log.e(TAG, "Network Error : " + code);
        return ResultCode.SERVER_ERROR;
    }

    /**
     * Any exception from building or running the call is rewrapped as NETWORK_ERROR with the
     * exception's text, including a NetworkException from buildRequest. The finally log shows
     * whether a status code was obtained.
     */
    private static ResultCode doRequest(boolean isGet, String url, OutputStream out, Map params, boolean isJson) throws NetworkException {
        if (httpClient == null) {
            httpClient = ClientFactory.create();
        }
        ResultCode status = ResultCode.OK;
        boolean isCallSuccess = false;
        try {
            Request httpRequest = NetUtil.buildRequest(isGet, url, params, isJson);
            Response response = NetUtil.executeCall(httpRequest);
            status = NetUtil.toResultCode(response.code());
            // Only a 200 body is copied into out; other responses are closed unread and only their
            // code is returned.
            if (status == ResultCode.OK) {
                NetUtil.copyResponse(response, out);
            } else {
                closeQuietly(response);
            }
            isCallSuccess = true;
            return status;
        } catch (Exception e) {
            throw new NetworkException(ResultCode.NETWORK_ERROR, e.toString());
        } finally {
            Log.i(TAG, "isCallSuccess = " + isCallSuccess);
        }
    }

    /**
     * Copies the body in 1024-byte chunks until read yields no bytes, then flushes. A null body
     * leaves out untouched.
     */
    private static void copyResponse(Response response, OutputStream out) throws IOException {
        if (response.body() == null) {
            return;
        }
        BufferedInputStream bufferIn = null;
        try {
            bufferIn = new BufferedInputStream(response.body().byteStream());
            byte[] buffer = new byte[1024];
            while (true) {
                int read = bufferIn.read(buffer, 0, buffer.length);
                if (read > 0) {
                    out.write(buffer, 0, read);
                } else {
                    out.flush();
                    return;
                }
            }
        } finally {
            if (bufferIn != null) {
                bufferIn.close();
            }
        }
    }

    /**
     * isJson is true here, so the signed parameters go out as a JSON body rather than a form body.
     */
    public static String post(Map params, String url) {
        return NetUtil.executeRequest(params, url, HttpMethod.POST, "YOUR_SIGN_SECRET", true, false);
    }

    /**
     * With ignoreSign true, data is sent exactly as given, without the system, common or sign
     * parameters.
     */
    public static String postJson(Map data, String url, boolean ignoreSign) {
        return NetUtil.executeRequest(data, url, HttpMethod.POST, "YOUR_SIGN_SECRET", true, ignoreSign);
    }

    /**
     * Writes into the shared requestBodyBytes, so the caller must fill and read it under the class
     * lock. A null or empty map leaves a zero-length array, never null.
     */
    private static void fillFormBody(Map params) {
        requestBodyBytes = null;
        if (params != null && !params.isEmpty()) {
            StringBuilder sb = new StringBuilder();
            for (Object o : params.keySet()) {
                String key = (String) o;
                NetUtil.appendParam(sb, key, (String) params.get(key), "UTF-8");
            }
            requestBodyBytes = sb.toString().getBytes();
        }
        if (requestBodyBytes == null || requestBodyBytes.length == 0) {
            requestBodyBytes = new byte[0];
        }
    }

    /**
     * Adds '&' before every pair except the first. The key is written unchanged and only the value
     * is URL-encoded.
     */
    private static void appendParam(StringBuilder stringBuilder, String key, String value, String charset) {
        if (stringBuilder.length() > 0) {
            stringBuilder.append("&");
        }
        stringBuilder.append(key);
        stringBuilder.append("=");
        try {
            stringBuilder.append(URLEncoder.encode(value, charset));
        } catch (UnsupportedEncodingException e) {
        }
    }

    /**
     * HttpUrl.get runs before the try, so a malformed URL escapes as a plain exception for
     * doRequest to wrap. JSON mode builds the body from params through JSONObject.
     */
    private static Request buildRequest(boolean isGet, String url, Map params, boolean isJson) throws NetworkException {
        Request.Builder request = new Request.Builder();
        HttpUrl urlParsed = HttpUrl.get(url);
        try {
            request.url(urlParsed);
            if (isGet) {
                request.get();
            } else if (!isJson) {
                byte[] body;
                // Fill and read happen in one locked block so a concurrent request cannot swap
                // requestBodyBytes in between.
                synchronized (NetUtil.class) {
                    fillFormBody(params);
                    body = requestBodyBytes;
                }
                // With an empty form body no POST is set, so the builder keeps its default GET
                // method.
                if (body.length > 0) {
                    request.post(RequestBody.create(formMediaType, body));
                }
            } else {
                request.post(JsonRequestBodiesKt.jsonRequestBody(new JSONObject(params).toString()));
            }
        } catch (Exception e) {
            throw new NetworkException(ResultCode.NETWORK_ERROR, "failed to create URLConnection: " + e.getMessage());
        }
        return request.build();
    }

    public static String sendRequest(Map params, String url, HttpMethod method, String secret) {
        return NetUtil.executeRequest(params, url, method, secret, false, false);
    }

    /**
     * Returns "" when networking is blocked, null on a non-200 status or any exception, and
     * otherwise the body decoded with the platform default charset. Signing runs before the query
     * string is built, so for GET the sign parameter ends up in the URL; for POST the same map
     * becomes the body.
     */
    public static String executeRequest(Map params, String url, HttpMethod method, String secret, boolean isJson, boolean ignoreSign) {
        if (!PrivacyUtils.isNetworkAllowed()) {
            Log.d(TAG, "isConnectNetworkAlow() = false");
            return "";
        }
        String queryUrl = url;
        Map rParams = params;
        String result = null;
        ByteArrayOutputStream out = null;
        try {
            if (!ignoreSign) {
                rParams = buildParams(rParams, secret);
            }
            boolean isGet = method == HttpMethod.GET;
            if (isGet) {
                String query = NetUtil.buildQueryString(rParams);
                // An existing '?' means the URL already has a query, so new pairs join with '&'.
                // For example, .../list?x=1 becomes .../list?x=1&a=1&....
                queryUrl = url.contains("?") ? queryUrl.concat("&").concat(query) : queryUrl.concat("?").concat(query);
            }
            if (DebugFlags.debugEnabled) {
                Log.d("PI-NetUtil", "request start : " + queryUrl);
            }
            // 524288 is 512 KB, only the initial capacity; larger bodies still grow the buffer.
            out = new ByteArrayOutputStream(524288);
            if (NetUtil.doRequest(isGet, queryUrl, out, rParams, isJson) != ResultCode.OK) {
                return null;
            }
            result = out.toString();
            if (DebugFlags.debugEnabled) {
                Log.d("PI-NetUtil", "request result  : " + result);
            }
        } catch (NetworkException e2) {
            Log.e(TAG, e2.getMessage(), e2);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
        return result;
    }

    /**
     * Sends the package name, version code and riskExp=1 through a signed GET. Any exception from
     * the request or from parsing is swallowed and yields null.
     */
    public static BlackListBeanItem queryBlackList(String packageName, int versionCode) {
        try {
            Map params = new HashMap();
            params.put("packageName", packageName);
            params.put("versionCode", "" + versionCode);
            params.put("riskExp", String.valueOf(1));
            return PiBusinessUtil.parseBlackListItem(getSigned(params, ApiEndpoints.getBlackListUrl()));
        } catch (Exception ignored) {
        }
        return null;
    }

    public enum HttpMethod {
        GET,
        POST,
        PUT,
        DELETE
    }
}
