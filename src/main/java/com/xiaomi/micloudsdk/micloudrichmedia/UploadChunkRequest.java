/*
 * Sends one chunk of an upload entity to the rich-media server as a single multipart/form-data
 * POST. The constructor records whether the chunk is the last one, its length and offset, and a
 * random hint string. getParams builds the encoded query parameters: temp id, hosting server and
 * offset for later chunks or MiXin2 types, and ext and digest for the last chunk. request writes
 * the encoded chunk, then parses the server's JSON reply. Reading a chunk advances the entity's
 * shared offset, so sendDataInRedirect rewinds it before writing the same chunk again.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;
import com.xiaomi.micloudsdk.utils.MiCloudLog;
import com.xiaomi.micloudsdk.utils.RegexUtils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

class UploadChunkRequest extends UploadRequest {
	private static final int BUFFER_SIZE = 5120;
	private static final String TAG = "UploadChunkRequest";

	/** The default key for http multi-part boundary */
	private static final String BOUNDARY = "*****";
	
	private boolean mIsLastChunk;
	private int mChunkLength;
    private String mCkeyHint;
    private int mOffset;

	public UploadChunkRequest(UploadEntity file, boolean isLast, int chunkLength, int offset) {
		this(file, isLast, chunkLength, offset, null);
	}
	
	public UploadChunkRequest(UploadEntity file, boolean isLast, int chunkLength, int offset, String url) {
		super(file);
		mIsLastChunk = isLast;
		mChunkLength = chunkLength;
		// A fresh random hint per request; the same value keys the chunk body's encoding and is
		// sent, encoded, as the ckeyhint parameter.
		mCkeyHint = UUID.randomUUID().toString();
		mOffset = offset;
		mUrl = url;
	}
	
	protected String getBaseUrl() {
		String result = super.getBaseUrl();
		// request to "more" server if it is not the first chunk
		if (BrivaTorRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
			result += "/upload";
        } else if (!mFile.isFirstChunk()) {
			result += "/more";
		}
		return result;
	}
	
	@Override
	protected HttpURLConnection getConn(String urlStr, String cuserId, int timeout) throws CloudServerException {
	    HttpURLConnection conn = super.getConn(urlStr, cuserId, timeout);
	    if (conn != null) {
	        conn.setRequestProperty("Connection", "Keep-Alive");
	        // This boundary must match the one written around the body in request and
	        // sendDataInRedirect.
	        conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + BOUNDARY);
	    }
	    return conn;
	}
	
	@Override
	protected List<NameValuePair> getParams(String securityKey) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(
				new BasicNameValuePair("type", CloudCoder.encodeString(securityKey, mFile.getType(), "UTF-8")));
		params.add(
				new BasicNameValuePair("ckeyhint", CloudCoder.encodeString(securityKey, mCkeyHint, "ASCII")));
		// Chunks after the first, and every MiXin2 chunk, need the temp id and hosting server
		// already stored on the entity; without them this throws IllegalArgumentException.
		if (!mFile.isFirstChunk() || BrivaTorRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
		    if (TextUtils.isEmpty(mFile.getTempId()) || TextUtils.isEmpty(mFile.getHostingServer())) {
		        throw new IllegalArgumentException("The tempid or hosting server should not be null for the non first chunk or mixin2");
		    }
			params.add(
					new BasicNameValuePair("tmpid", CloudCoder.encodeString(securityKey, mFile.getTempId(), "ASCII")));
			// Unlike the other parameters, the hosting server is sent as plain text rather than
			// through CloudCoder.
			params.add(new BasicNameValuePair("_hostingserver", mFile.getHostingServer()));
			params.add(
					new BasicNameValuePair("offset", CloudCoder.encodeString(securityKey
			            , String.valueOf(mOffset), "UTF-8")));
		}
		// st is "2" for the last chunk and "1" otherwise; only the last chunk also carries ext and
		// digest.
		NameValuePair stNvp = mIsLastChunk ? 
				new BasicNameValuePair("st", CloudCoder.encodeString(securityKey, "2", "UTF-8")) : 
					new BasicNameValuePair("st", CloudCoder.encodeString(securityKey, "1", "UTF-8"));
		params.add(stNvp);
		if (mIsLastChunk) {
			params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(securityKey, mFile.getExt(), "UTF-8")));
			params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(securityKey, mFile.getHexDigest(), "UTF-8")));
		}
		return params;
	}

	@Override
	public JSONObject request(String cloudBaseUrl, ExtendedAuthToken token, String userId) {
		JSONObject retMsg = null;
		
		HttpURLConnection conn = null;
		DataOutputStream dos = null;
		try {
			// The base URL is used as a format pattern into which cloudBaseUrl is substituted.
			String baseUrl = String.format(getBaseUrl(), cloudBaseUrl);
			List<NameValuePair> params = getParamsWithSignature(token.security, cloudBaseUrl);
			String urlStr = getTargetUrl(baseUrl, URLEncodedUtils.format(params, "UTF-8"));
			
	        conn = getConn(urlStr, userId, 0);
	        if (conn != null) {
    			conn.connect();
    			
    			/* Write the multi-part body to the connection */
    			dos = new DataOutputStream(conn.getOutputStream());
    			
    			/* Write the first boundary with the type */
    			dos.writeBytes("--" + BOUNDARY + "\r\n");
    			
    			// The part name and filename are fixed to index 0, since each request carries
    			// exactly one part.
    			dos.writeBytes("Content-Disposition:form-data;name=\"uploadfile" + 0 + "\";filename=\"uploadfile" + 0 + "\"\r\n");
    			dos.writeBytes("\r\n");
    			
    			/* Writes chunk */
    			dos.write(CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength)));
    			
    			/* Write the last boundary */
    			dos.writeBytes("\r\n--" + BOUNDARY + "--" + "\r\n");
    			dos.flush();
    			
    			// HTTP 200 hands off to connect, which may follow a redirect, and its text is
    			// parsed as JSON. Server-exception codes throw CloudServerException. Any other
    			// code is only logged, and the method returns null.
    			int respCode = conn.getResponseCode();
    			if (respCode == HttpURLConnection.HTTP_OK) {
    			    /**
    			     * Reconnect if redirect
    			     */
    			    String respMsg = connect(conn, token, userId, 0);
    				retMsg = new JSONObject(respMsg);
    			} else if (CloudServerException.isBrivaTorServerException(respCode)) {
    				throw new CloudServerException(respCode, conn);
    			} else {
    				BrivaTorRichMediaManager2.log(String.format("The responsed message is %s, code is %d", conn.getResponseMessage(), respCode));
    			}
			}
		} catch (IOException e) {
		    // IOException, JSONException and the padding and block-size exceptions are swallowed,
		    // so the caller gets null. IP addresses are masked before the IOException is logged.
		    MiCloudLog.w(TAG, RegexUtils.hideIP(e.toString()));
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		} finally {
			// The stream is closed and the connection disconnected on every path, including the
			// thrown CloudServerException.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
		
		return retMsg;
	}

	/**
	 * Rewrites the same multipart body on the redirected connection. First it undoes the offset
	 * advance from the earlier read. If the offset reached the end and the length is not a
	 * multiple of the chunk length, it rewinds by the remainder; otherwise it rewinds by a full
	 * chunk. For example, with length 12000 and chunk 5120, an offset of 12000 rewinds by 1760 to
	 * 10240.
	 */
	@Override
	protected void sendDataInRedirect(HttpURLConnection redirectedConn) throws IOException {
	    DataOutputStream dos = new DataOutputStream(redirectedConn.getOutputStream());
	    dos.writeBytes("--" + BOUNDARY + "\r\n");
        
        dos.writeBytes("Content-Disposition:form-data;name=\"uploadfile" + 0 + "\";filename=\"uploadfile" + 0 + "\"\r\n");
        dos.writeBytes("\r\n");
        
        /* Don't mind if it's the last chunk, undo the offset change at the first time connect */
        mFile.mOffset -= (mFile.mOffset == mFile.getLength() && mFile.mOffset % mChunkLength != 0 ? mFile.mOffset % mChunkLength : mChunkLength);
        /* Write chunk */
        dos.write(CloudCoder.encodeStream(mCkeyHint, mFile.getData(mChunkLength)));
        
        /* Write the last boundary */
        dos.writeBytes("\r\n--" + BOUNDARY + "--" + "\r\n");
        dos.flush();
	}
}
