/*
 * Runs NetUtil's signed requests against a local MockWebServer and checks what arrives there. The
 * first test points the API base at the server, fetches the server time, then rebuilds the
 * signature from the received query. It takes every parameter except sign, sorts them by name,
 * joins them as name=value with &, appends a secret suffix, encodes the result in Base64 without
 * wrapping, and takes its MD5 as 32 upper-case hex digits. The second test checks that a query
 * already present in the target address survives beside the added parameters and the signature.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.util.Base64;

import app.api.ApiEndpoints;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.TimeUnit;

import okhttp3.HttpUrl;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

@RunWith(RobolectricTestRunner.class)
public class NetUtilTest {

    @Test
    public void serverTimeComesFromASignedRequestTheServerCanCheck() throws Exception {
        MockWebServer server = new MockWebServer();
        // Port 0 lets the system pick a free port; server.url then gives the address the request
        // has to reach.
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        // Overriding this property points NetUtil's API base at the mock server.
        ShadowSystemProperties.override(ApiEndpoints.BASE_PROPERTY, server.url("/").toString());
        server.enqueue(new MockResponse().setBody("{\"serverTimestamp\":1700000000123}"));

        assertEquals(1700000000123L, NetUtil.fetchServerTimestamp());

        // Waits at most one second; takeRequest returns null if nothing came, and the next line
        // then throws.
        RecordedRequest request = server.takeRequest(1, TimeUnit.SECONDS);
        HttpUrl url = request.getRequestUrl();
        assertEquals("/pi/server/time", url.encodedPath());
        // The server's check: sorted "name=value" pairs and the secret, Base64, then MD5.
        TreeMap<String, String> params = new TreeMap<>();
        // The sign parameter is left out because it is the value under check; the TreeMap keeps
        // the rest in name order.
        for (String name : url.queryParameterNames()) {
            if (!name.equals("sign")) params.put(name, url.queryParameter(name));
        }
        StringBuilder text = new StringBuilder();
        params.forEach((k, v) -> text.append(text.length() == 0 ? "" : "&").append(k).append('=').append(v));
        text.append("&YOUR_SIGN_SECRET");
        byte[] digest = MessageDigest.getInstance("MD5").digest(
                Base64.encodeToString(text.toString().getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP).getBytes(StandardCharsets.UTF_8));
        // %032X pads with leading zeros to 32 digits, so a digest with a small top byte still
        // matches; signum 1 keeps the BigInteger positive.
        assertEquals(String.format("%032X", new BigInteger(1, digest)), url.queryParameter("sign"));
        // The n parameter must carry the session id from SystemInfo.
        assertEquals(SystemInfo.getSessionId(), url.queryParameter("n"));
        server.shutdown();
    }

    @Test
    public void signedGetToAnAddressWithAQueryKeepsItsParameter() throws Exception {
        MockWebServer server = new MockWebServer();
        server.start(java.net.InetAddress.getByName("127.0.0.1"), 0);
        server.enqueue(new MockResponse().setBody("ok"));
        Map<String, String> params = new HashMap<>();
        params.put("packageName", "com.example.app");

        // The address already holds v=2; the signed parameters are added next to it rather than
        // replacing it.
        assertEquals("ok", NetUtil.getSigned(params, server.url("/pi/blacklist/query?v=2").toString()));

        HttpUrl url = server.takeRequest(1, TimeUnit.SECONDS).getRequestUrl();
        assertEquals("2", url.queryParameter("v"));
        assertEquals("com.example.app", url.queryParameter("packageName"));
        assertNotNull(url.queryParameter("sign"));
        server.shutdown();
    }
}
