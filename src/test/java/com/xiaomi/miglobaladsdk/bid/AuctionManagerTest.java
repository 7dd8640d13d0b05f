/*
 * Tests the bid path of AuctionManager against a mock bid server. Each test resets SDK state with
 * freshSdk and starts a server through SdkTestSupport.server. It then gives AuctionManager its
 * bidder StyleItems through setConfigBeans, calls bid, and reads what the BidCallback stored. The
 * checks cover the posted form fields, how the answer is parsed and reordered, the failure codes
 * for an error answer and for a failed transport, and that the winner's burl is fetched only once
 * however often display is notified.
 */
package com.xiaomi.miglobaladsdk.bid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.net.Uri;

import com.xiaomi.miglobaladsdk.SdkTestSupport;
import com.xiaomi.miglobaladsdk.bid.bean.BidResponse;
import com.xiaomi.miglobaladsdk.config.mediationconfig.OkHttpClientHolder;
import com.xiaomi.miglobaladsdk.internal.cloudconfig.StyleItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.util.Arrays;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class AuctionManagerTest {
    /**
     * In this answer fb (0.5) is listed before yd (1.5) and carries no dspPlacementId. The test
     * therefore shows both the reordering by price and the placement id being filled in from the
     * bidder config ("fb_pid").
     */
    private static final String ANSWER = "{\"code\":0,\"cur\":\"USD\",\"bidid\":\"b1\",\"requestId\":\"r1\","
            + "\"winBidder\":\"yd\",\"dspList\":[{\"dsp\":\"fb\",\"price\":0.5,\"pt\":1},{\"dsp\":\"yd\",\"price\":1.5,\"pt\":1}],"
            + "\"bids\":[{\"dsp\":\"yd\",\"price\":1.5,\"adm\":{\"signaldata\":\"sig\"},\"dspPlacementId\":\"yd_pid\"}]}";

    /**
     * Builds a bidder on tag 1.1 with dcid d1 and bidType 1. Its dspName and type are both the
     * given dsp, and its placement id is dsp + "_pid", so "fb" gives "fb_pid".
     */
    private static StyleItem bidder(String dsp) {
        return new StyleItem.Builder().tagId("1.1").dspName(dsp).type(dsp).placementId(dsp + "_pid")
                .ecpm(1.0).bidType(1).dcid("d1").build();
    }

    /**
     * A one-slot array lets the anonymous callback hand back either a BidResponse or an Integer
     * failure code. Callers read slot 0 directly or, as the display test does, await it first.
     */
    private static Object[] bid(AuctionManager auction, StyleItem item) {
        final Object[] result = new Object[1];
        auction.bid(org.robolectric.RuntimeEnvironment.getApplication(), item, new BidCallback() {
            @Override
            public void bidFailed(int failedCode) {
                // The int is autoboxed to Integer, so assertEquals against a code compares two
                // boxed Integers.
                result[0] = failedCode;
            }

            @Override
            public void bidSuccess(BidResponse response) {
                result[0] = response;
            }
        });
        return result;
    }

    /** S5: the form goes to the bid server, signed, and the answer comes back ranked by price. */
    @Test
    public void bidRequestSendsTheFormAndParsesTheAnswer() throws Exception {
        SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, ANSWER);
        List<StyleItem> configs = Arrays.asList(bidder("yd"), bidder("fb"));
        AuctionManager auction = new AuctionManager();
        auction.setConfigBeans(configs);
        Object[] result = bid(auction, configs.get(0));

        RecordedRequest request = server.takeRequest();
        assertEquals("/bid", request.getPath());
        // Prefixing "?" makes the form-urlencoded POST body parse as a query string, so each field
        // can be read with getQueryParameter.
        Uri form = Uri.parse("?" + request.getBody().readUtf8());
        for (String field : new String[]{"miBidToken", "bidRequest", "v", "isTest", "apv", "sign"}) {
            assertTrue(field, form.getQueryParameterNames().contains(field));
        }
        assertEquals("2.0", form.getQueryParameter("v"));
        assertEquals("0", form.getQueryParameter("isTest"));
        // Only the length of the signature is checked, not its value.
        assertEquals(32, form.getQueryParameter("sign").length());

        BidResponse response = (BidResponse) result[0];
        assertEquals("USD", response.getCur());
        assertEquals("yd", response.getWinBidder());
        // yd priced at 1.5 now comes first although the server listed fb first, so dspList is
        // ranked by price in descending order.
        assertEquals("yd", response.getDspList().get(0).getDsp());
        assertEquals("fb_pid", response.getDspList().get(1).getDspPlacementId());
        assertEquals("sig", response.getBids().get(0).getAdm());
        server.shutdown();
    }

    /** An error code from the server is no fill; a transport failure is -1. */
    @Test
    public void errorAnswersEndInBidFailed() throws Exception {
        SdkTestSupport.freshSdk();
        MockWebServer server = SdkTestSupport.server(200, "{\"code\":3}");
        AuctionManager auction = new AuctionManager();
        auction.setConfigBeans(Arrays.asList(bidder("yd")));
        // An answer whose code is 3 maps to BID_REQUEST_CODE_NO_FILL.
        assertEquals(BidRequest.BID_REQUEST_CODE_NO_FILL, bid(auction, bidder("yd"))[0]);
        server.shutdown();

        // The same AuctionManager is reused against a server that answers 503. The request count
        // check below shows that the -1 came from this reply and not from a request that was never
        // sent.
        MockWebServer down = SdkTestSupport.server(503, null);
        assertEquals(-1, bid(auction, bidder("yd"))[0]);
        assertFalse(down.getRequestCount() == 0);
        down.shutdown();
    }

    /**
     * The winner's display URL goes out once per auction, though each loaded ad notifies display,
     * also when the ad shown is another DSP ranked before the winner.
     */
    @Test
    public void winnerDisplayUrlIsFiredOncePerAuction() throws Exception {
        SdkTestSupport.freshSdk();
        MockWebServer display = new MockWebServer();
        // Port 0 takes any free port on loopback. The server's url is built into the burl of the
        // bid.
        display.start(InetAddress.getByName("127.0.0.1"), 0);
        // fb wins, but yd is listed first at the same price, so the ad shown ("yd") is not the
        // winner in the notifyDisplay calls below.
        MockWebServer server = SdkTestSupport.server(200, "{\"code\":0,\"winBidder\":\"fb\","
                + "\"dspList\":[{\"dsp\":\"yd\",\"price\":1.5,\"pt\":1},{\"dsp\":\"fb\",\"price\":1.5,\"pt\":1}],"
                + "\"bids\":[{\"dsp\":\"fb\",\"price\":1.5,\"burl\":\"" + display.url("/burl") + "\"}]}");
        AuctionManager auction = new AuctionManager();
        auction.setConfigBeans(Arrays.asList(bidder("fb"), bidder("yd")));
        Object[] result = bid(auction, bidder("fb"));
        SdkTestSupport.await(() -> result[0] != null);
        BidResponse response = (BidResponse) result[0];
        // Each round enqueues a reply so that a second or third fetch would be answered and
        // counted. The test then expects exactly one.
        for (int i = 0; i < 3; i++) {
            display.enqueue(new MockResponse());
            auction.notifyDisplay(response, "yd", "fb");
        }
        okhttp3.Dispatcher calls = OkHttpClientHolder.getOkHttpClient().dispatcher();
        // Waits until OkHttp has no running or queued calls, so that any duplicate burl fetch
        // would already have reached the display server before the count is asserted.
        SdkTestSupport.await(() -> calls.runningCallsCount() + calls.queuedCallsCount() == 0);
        assertEquals(1, display.getRequestCount());
        assertEquals("/burl", display.takeRequest().getPath());
        server.shutdown();
        display.shutdown();
    }
}
