/*
 * Downloads one file by GET from a fixed URL into memory. It can resume from bytes saved earlier
 * under the file's sha1, decrypts with RC4 when a hex key is given, and checks the result's sha1.
 * A mismatch downloads again through a recursive call that shares the retry counter, up to three
 * retries. Any bytes still buffered when the call ends are saved for a later resume. Checked
 * exceptions are rethrown unchecked through sneakyThrow.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;

import org.apache.commons.codec.binary.Hex;
import org.apache.http.NameValuePair;

public class DownloadRequest extends Request {
    /**
     * Open-ended range from the first missing byte: 2048 saved bytes give "bytes=2048-".
     */
    private static final String CONN_RANGE_VALUE_FORMAT = "bytes=%d-";
    private static final String CONN_RANGE_PROPERTY = "RANGE";

    private String mBaseUrl;
    private String mCkey;
    private String mFileSha1;
    /**
     * Counts sha1-mismatch retries on this object. The value is never reset, so a reused instance
     * shares its limit across calls.
     */
    private int mRetryTimes;
    private boolean mNeedCheckSha1;

    public DownloadRequest(String baseUrl, String key, String sha1) {
        this(baseUrl, key, sha1, true);
    }

    public DownloadRequest(String baseUrl, String key, String sha1, boolean needCheckSha1) {
        // A null key means the response is read without decryption. The sha1 is needed because it
        // checks the data and names the saved partial data.
        if (TextUtils.isEmpty(baseUrl) || TextUtils.isEmpty(sha1)) {  //key can be null
            throw new IllegalArgumentException("The download requset parameters should not be null");
        }
        mBaseUrl = baseUrl;
        mCkey = key;
        mFileSha1 = sha1;
        mRetryTimes = 0;
        mNeedCheckSha1 = needCheckSha1;
    }

    /**
     * No query or form parameters: the request is a plain GET of mBaseUrl.
     */
    @Override
    protected List<NameValuePair> getParams(String iv)  {
        return null;
    }

    @Override
    public List<NameValuePair> getParamsWithSignature(String signature, String sn) {
        return null;
    }

    /**
     * Download the data to memory.
     * @throws RichmediaServerFailureException if the download data sha1 still differs from
     *                 the server sha1 after the retries
     */
    public byte[] download(Context ctx, String iv, ExtendedAuthToken authToken, String baseUrl) {
    	// Resumes from saved partial data by default.
    	return download(ctx, iv, authToken, baseUrl, true);
    }
    public byte[] download(Context ctx, String iv, ExtendedAuthToken authToken, String baseUrl, boolean bUseCacheFile)  {
        byte[] result = null;
        HttpURLConnection conn = null;
        InputStream in = null;

        ByteArrayOutputStream baos = null;
        try {
            // Passes 0 as the retry delay and opens the stored base URL; the baseUrl argument only
            // goes on to the retry call.
            conn = getConn(getBaseUrl(), iv, 0);
            if(bUseCacheFile)
            {
            	baos = getTemporaryDownloadData(ctx, mFileSha1);
            }
            // A buffer of saved bytes makes the request a ranged one starting after them;
            // otherwise the download starts with an empty buffer.
            if (baos != null) {
                conn.addRequestProperty(CONN_RANGE_PROPERTY, String.format(CONN_RANGE_VALUE_FORMAT,
                        (Integer) baos.size()));
            } else {
                baos = new ByteArrayOutputStream();
            }
            conn.connect();
            int statusCode = conn.getResponseCode();
            // 206 is accepted only when saved bytes exist to append to. A 200 means the whole file
            // was sent, so the saved prefix is dropped so that it is not doubled.
            if (statusCode == HttpURLConnection.HTTP_OK
                    || (baos.size() > 0 && statusCode == HttpURLConnection.HTTP_PARTIAL)) {
                if (statusCode == HttpURLConnection.HTTP_OK) {
                    baos.reset();
                }
                // The hex key is decoded into raw bytes for an RC4 cipher that decrypts the stream
                // as it is read.
                if (mCkey != null) {
                    in = new CipherInputStream(conn.getInputStream(),
                            CloudCoder.newRC4Cipher(Hex.decodeHex(mCkey.toCharArray()),
                                    Cipher.DECRYPT_MODE));
                } else {
                    in = conn.getInputStream();
                }
                byte[] buffer = new byte[1024];
                int len = -1;
                while ((len = in.read(buffer)) != -1) {
                    baos.write(buffer, 0, len);
                }
                // The buffer is emptied after copying, so the finally block saves nothing after a
                // complete read; only an interrupted read leaves bytes to resume from.
                result = baos.toByteArray();
                baos.reset();
                if (mNeedCheckSha1) {
                    String resultSha1 = CloudCoder.getDataSha1Digest(result);
                    if (!TextUtils.equals(resultSha1, mFileSha1)) {
                        // With the count starting at 0 there are four attempts in all; a fourth
                        // mismatch throws. Example: counts 0, 1 and 2 each retry, and at 3 the
                        // call throws.
                        if (mRetryTimes >= 3) {
                            throw new RichmediaServerFailureException("The download data" +
                                    " sha1 is not consistant with server sha1");
                        }
                        mRetryTimes++;
                        BrivaTorRichMediaManager2.log(String.format("download:Retry %s time to download file because of mismatch sha1", mRetryTimes));
                        // The recursive call uses the same object, so mRetryTimes carries over. It
                        // also uses the cache-enabled overload, and its result replaces this one.
                        result = download(ctx, iv, authToken, baseUrl);
                    }
                }
            } else if (CloudServerException.isBrivaTorServerException(statusCode)) {
                // Status codes the exception class recognises keep their code for the manager's
                // 401 handling; any other code becomes a server failure with the response message.
                throw new CloudServerException(statusCode, conn);
            } else {
                BrivaTorRichMediaManager2.log(String.format("download:The responsed message is %s, code is %d", conn.getResponseMessage(), statusCode));
                throw new RichmediaServerFailureException(conn.getResponseMessage());
            }
        } catch (Throwable t) {
            // Rethrows the original exception unchanged, including checked ones such as
            // IOException, even though this method declares none.
            throw sneakyThrow(t);
        }
        finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (baos != null) {
                try {
                    // Saves leftover bytes under the file's sha1 so that the next call with the
                    // cache enabled can send a Range header.
                    if (baos.size() > 0)
                        saveTemporaryDownloadedData(ctx, baos, mFileSha1);
                    baos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (conn != null) {
                conn.disconnect();
            }
        }
        return result;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }

    @Override
    protected String getBaseUrl() {
        return mBaseUrl;
    }

    // Rethrows checked exceptions without declaring them.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
