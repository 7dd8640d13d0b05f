/*
 * Builds the GET request that asks the server for a file's download location. MiXin2 types go to
 * the "/dlrequest" endpoint and send the id as "shareId"; other types use the base URL and send it
 * as "fileId". All values are encoded with the iv, and the connection is form-encoded.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DownloadUrlRequest extends Request {
    /**
     * The id is sent either as a share id or as a file id depending on mType.
     */
    protected String mFileId;
    protected String mType;

    public DownloadUrlRequest(String fileId, String type) {
        this(fileId, type, null);
    }

    public DownloadUrlRequest(String fileId, String type, String url) {
        mFileId = fileId;
        mType = type;
        mUrl = url;
    }

    @Override
    protected String getBaseUrl() {
        String url = "";
        // The same MiXin2 test chooses the endpoint here and the parameter name below, keeping
        // them matched.
        if (BrivaTorRichMediaSupportedFileType.isMiXin2(mType)) {
            url = super.getBaseUrl() + "/dlrequest";
        } else {
            url = super.getBaseUrl();
        }
        return url;
    }

    @Override
    protected List<NameValuePair> getParams(String iv) {
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("type", CloudCoder.encodeString(iv, mType, "UTF-8")));
        if (BrivaTorRichMediaSupportedFileType.isMiXin2(mType)) {
            // Both names carry the same mFileId, encoded with the same iv as the type.
            params.add(new BasicNameValuePair("shareId", CloudCoder.encodeString(iv, mFileId, "UTF-8")));
        } else {
            params.add(new BasicNameValuePair("fileId", CloudCoder.encodeString(iv, mFileId, "UTF-8")));
        }
        return params;
    }

    @Override
    protected HttpURLConnection getConn(String url, String iv, int retryMilliseconds) throws CloudServerException {
        HttpURLConnection conn = super.getConn(url, iv, retryMilliseconds);
        if (conn != null) {
            // Applied only when the parent class returned a connection.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        }
        return conn;
    }

    @Override
    protected String getHttpMethod() {
        return "GET";
    }
}
