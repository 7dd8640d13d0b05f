/*
 * Tests URLClient and NetWorkUtils.getBitmap against a local MockWebServer. setUp initializes the
 * shared OkHttpClientHolder before any request is made, and a new server is started for each test.
 * The tests cover the query, header and form data each request sends, gzip decoding of bodies
 * marked with AD-Content-Encoding, and the null result for a non-200 status, a broken gzip body or
 * a bad URL.
 */
package com.zeus.gmc.sdk.mobileads.columbus.remote.module;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;

import com.zeus.gmc.sdk.mobileads.columbus.remote.module.network.OkHttpClientHolder;
import com.zeus.gmc.sdk.mobileads.columbus.remote.module.util.NetWorkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.zip.GZIPOutputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

@RunWith(RobolectricTestRunner.class)
public class URLClientTest {
    private MockWebServer mServer;

    @Before
    public void setUp() throws Exception {
        // The shared HTTP client is initialized with the application before any request is made
        // through it.
        OkHttpClientHolder.initialize(RuntimeEnvironment.getApplication());
        mServer = new MockWebServer();
        // Port 0 lets the system pick a free port on the loopback address, and mServer.url gives
        // that address to each request.
        mServer.start(InetAddress.getByName("127.0.0.1"), 0);
    }

    @After
    public void tearDown() throws Exception {
        mServer.shutdown();
    }

    /**
     * Reads the stream to its end, closes it, and decodes the bytes as UTF-8.
     */
    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[256];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toString("UTF-8");
    }

    @Test
    public void getSendsQueryRegionAndHeadersAndGunzipsMarkedBody() throws Exception {
        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(zipped)) {
            gz.write("{\"ads\":[]}".getBytes(StandardCharsets.UTF_8));
        }
        // The marker value is upper-case "GZIP" here and lower-case in the broken-body test, so
        // the client accepts both.
        mServer.enqueue(new MockResponse().setHeader("AD-Content-Encoding", "GZIP")
                .setHeader("Content-Type", "application/json").setBody(new Buffer().write(zipped.toByteArray())));

        HttpRequest request = new HttpRequest(mServer.url("/ads").toString(), HttpRequest.Method.GET,
                Collections.singletonList(new KeyValuePair("tagId", "1.2.3")),
                Collections.singletonList(new KeyValuePair("X-Client", "test")));
        // The request sends one query pair and one extra header.
        HttpResponse response = new URLClient().performRequest(request);

        assertNotNull(response);
        assertEquals(200, response.getStatusCode());
        assertEquals("application/json", response.getContentType().type() + "/" + response.getContentType().subtype());
        assertEquals("{\"ads\":[]}", read(response.getContent()));
        RecordedRequest recorded = mServer.takeRequest();
        assertEquals("GET", recorded.getMethod());
        assertEquals("1.2.3", recorded.getRequestUrl().queryParameter("tagId"));
        // An "r" query parameter is added to every request, though the caller never set one.
        assertNotNull(recorded.getRequestUrl().queryParameter("r"));
        // The client asks for gzip through its own AD-Accept-Encoding header, which is separate
        // from HTTP's Accept-Encoding.
        assertEquals("gzip", recorded.getHeader("AD-Accept-Encoding"));
        assertEquals("test", recorded.getHeader("X-Client"));
        assertFalse(recorded.getHeader("User-Agent").isEmpty());
    }

    @Test
    public void postSendsFormWithoutEmptyPairsAndReadsPlainBody() throws Exception {
        mServer.enqueue(new MockResponse().setBody("ok"));

        HttpRequest request = new HttpRequest(mServer.url("/track").toString(), HttpRequest.Method.POST,
                Arrays.asList(new KeyValuePair("event", "click"), new KeyValuePair("empty", ""), null), null);
        HttpResponse response = new URLClient().performRequest(request);

        assertEquals("ok", read(response.getContent()));
        RecordedRequest recorded = mServer.takeRequest();
        assertEquals("POST", recorded.getMethod());
        assertEquals("event=click", recorded.getBody().readUtf8());
        // The "r" parameter also goes into the URL of a POST, not into its body.
        assertNotNull(recorded.getRequestUrl().queryParameter("r"));
    }

    @Test
    public void bitmapIsFetchedThroughTheSharedClient() throws Exception {
        // Builds a 3 by 2 PNG in memory, so the check on size shows the image came back decoded
        // from the bytes served.
        Bitmap image = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, png);
        mServer.enqueue(new MockResponse().setBody(new Buffer().write(png.toByteArray())));

        Bitmap fetched = NetWorkUtils.getBitmap(mServer.url("/icon.png").toString());
        assertEquals(3, fetched.getWidth());
        assertEquals(2, fetched.getHeight());
    }

    @Test
    public void non200AndBrokenGzipGiveNull() throws Exception {
        // Responses are served in the order they are queued: first a 204 status, then a body
        // marked as gzip that is not gzip.
        mServer.enqueue(new MockResponse().setResponseCode(204));
        mServer.enqueue(new MockResponse().setHeader("AD-Content-Encoding", "gzip").setBody("not gzip"));
        HttpRequest request = new HttpRequest(mServer.url("/ads").toString(), HttpRequest.Method.GET, null, null);

        // The same request object is sent twice and gets one queued response each time; both
        // results are null.
        assertNull(new URLClient().performRequest(request));
        assertNull(new URLClient().performRequest(request));
        // A string that is not a URL also gives null instead of throwing.
        assertNull(new URLClient().performRequest(new HttpRequest("not a url", HttpRequest.Method.GET, null, null)));
    }
}
