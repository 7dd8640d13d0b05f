/*
 * Builds the request that sends an upload entity's type and hex digest, each encoded with the iv.
 * It goes to the "/ulrequest" endpoint when the file type is MiXin2 and to "/digest" otherwise.
 * MiXin2 requests also send the file extension. The connection is set to form-encoded content.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

class CheckRequest extends UploadRequest {

    public CheckRequest(UploadEntity entity) {
        this(entity, null);
    }

    public CheckRequest(UploadEntity entity, String url) {
        super(entity);
        // mUrl is the base URL used by the parent class; the one-argument constructor leaves it
        // null.
        this.mUrl = url;
    }

    @Override
    protected String getBaseUrl() {
        String url = "";
        // The endpoint suffix and the "ext" parameter below both depend on the same MiXin2 check,
        // so the two always agree.
        if (BrivaTorRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            url = super.getBaseUrl() + "/ulrequest";
        } else {
            url = super.getBaseUrl() + "/digest";
        }
        return url;
    }

    @Override
    protected List<NameValuePair> getParams(String iv) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        // Every value goes through CloudCoder.encodeString with the same iv that the connection is
        // opened with.
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(iv, mFile.getType(), "UTF-8")));
        params.add(new BasicNameValuePair("digest", CloudCoder.encodeString(iv, mFile.getHexDigest(), "UTF-8")));
        if (BrivaTorRichMediaSupportedFileType.isMiXin2(mFile.getType())) {
            params.add(new BasicNameValuePair("ext", CloudCoder.encodeString(iv, mFile.getExt(), "UTF-8")));
        }
        return params;
    }

    @Override
    protected HttpURLConnection getConn(String url, String iv, int retryMilliseconds) throws CloudServerException {
        HttpURLConnection conn = super.getConn(url, iv, retryMilliseconds);
        if (conn != null) {
            // Set only when the parent class returned a connection.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }
}
