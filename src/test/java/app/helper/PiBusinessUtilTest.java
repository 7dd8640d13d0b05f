/*
 * Checks how PiBusinessUtil turns a blacklist reply into an item and how it rates that item for
 * blocking. The parse helper wraps a riskType and optional extra JSON fields in a code-0 reply.
 * The tests compare the chosen description and title with the app's string resources. They also
 * check the block result for a full app link with the flag, for one without the flag, for one
 * without a deep link, and for no item at all.
 */
package app.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import app.analytics2.InstallerStats.BlockResult;

import com.miui.global.packageinstaller.R;
import com.miui.global.packageinstaller.ScanApp;
import com.miui.global.packageinstaller.beans.BlackListBeanItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PiBusinessUtilTest {
    private static BlackListBeanItem parse(int type, String extra) {
        // A non-empty extra must begin with a comma, because it is spliced straight after the
        // riskType number inside data.
        return PiBusinessUtil.parseBlackListItem("{\"code\":0,\"data\":{\"riskType\":" + type + extra + "}}");
    }

    private static String text(int id) {
        return ScanApp.getContext().getString(id);
    }

    @Test
    public void riskTypesPickTheirDescription() {
        assertEquals(text(R.string.riskDescDeductions), parse(2, "").getMDescription());
        assertEquals(text(R.string.riskDescDefault), parse(9, "").getMDescription());
        // Types 5 and 101 are only checked for sharing a description, not against a particular
        // string.
        assertEquals(parse(5, "").getMDescription(), parse(101, "").getMDescription());
        assertEquals(text(R.string.blacklistTitle), parse(3, "").getTitle());
        // riskType 0 yields no item at all.
        assertNull(parse(0, ""));
    }

    @Test
    public void grabNeedsTheWholeAppLinkAndTheFlag() {
        String app = ",\"app\":{\"appId\":42,\"appVersionCode\":7,\"deepLink\":\"mimarket://details?id=42\"}";
        assertEquals(BlockResult.BLOCK_SUCCESS, PiBusinessUtil.checkBlockResult(parse(101, app + ",\"grabDataConfig\":{\"piFlag\":1}"), 1));
        assertEquals(BlockResult.BLOCK_FAILED_NO_FLAG, PiBusinessUtil.checkBlockResult(parse(101, app), 1));
        // Without a deep link the whole app part is dropped, flag included.
        BlackListBeanItem noLink = parse(101, ",\"app\":{\"appId\":42,\"appVersionCode\":7},\"grabDataConfig\":{\"piFlag\":1}");
        assertEquals(0L, noLink.getAppId());
        assertEquals(BlockResult.BLOCK_FAILED_NO_FLAG, PiBusinessUtil.checkBlockResult(noLink, 1));
        // A null item maps to the network-error result.
        assertEquals(BlockResult.BLOCK_FAILED_NET_ERROR, PiBusinessUtil.checkBlockResult(null, 1));
    }
}
