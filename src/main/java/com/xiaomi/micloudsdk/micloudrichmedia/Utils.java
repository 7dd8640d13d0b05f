/*
 * Uploads and downloads rich-media files for one user through cloud service requests. updateToken
 * sets the cookie and token that every later request sends. upload() picks a chunk size from the
 * current network, listens for connectivity changes, asks the server through getFileId whether the
 * file already exists, and otherwise sends it chunk by chunk in uploadFile. download2 validates
 * its input and the network in preDownload, fetches a file descriptor with getDownloadUrl2, then
 * reads the bytes either from an "mfs" URL or through a "kss" helper. mCurrentUploadChunk is
 * shared: the connectivity receiver writes it while the upload loop reads it.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.accounts.NetworkErrorException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudParameterError;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.FileTooLargeException;
import com.xiaomi.micloudsdk.exception.InvalidWritePositionException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;

import e.a.b.a;
import e.a.b.d.b;
import e.a.b.d.d_2;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Collection;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;

import org.apache.commons.codec.DecoderException;
import org.json.JSONException;
import org.json.JSONObject;

class Utils {
    /**
     * Cookie header value built by updateToken. It stays null until that call, and a null value is
     * still passed to every request.
     */
    private String mCookie;
    /**
     * Token stored by updateToken. It is sent with requests and used once to build mProxyHelper.
     */
    private ExtendedAuthToken mExtAuthToken;
    /**
     * Created on the first KSS download and reused afterwards, so it keeps the token that was
     * current at that moment.
     */
    private b mProxyHelper;
    private Context mContext;
    /**
     * Created once and reused. It is registered at the start of each upload and unregistered in
     * upload's finally block.
     */
    private NetworkConnectivityChangedReceiver mNetworkConnectivityReceiver;
    /**
     * Null when the two-argument constructor is used. It is passed unchanged to every request
     * constructor.
     */
    private String mUrl;
    private String mUserId;

    /**
     * Volatile because the receiver writes it from broadcast delivery while uploadFile reads it on
     * the uploading thread. A value of 0 means no usable network.
     */
    private volatile int mCurrentUploadChunk;

    Utils(Context context, String userId) {
        this(context, userId, null);
    }

    Utils(Context context, String userId, String url) {
        // Only userId is checked here; the token arrives later through updateToken.
        if (TextUtils.isEmpty(userId)) {
            throw new IllegalArgumentException("The userId and authtoken should not be null");
        }
        mUserId = userId;
        mContext = context;
        mUrl = url;
    }

    /**
     * Runs the KSS download straight into outFile and maps the request's return value to a Result
     * through BrivatorDownload.getResult.
     */
    private BrivatorDownload.Result downloadFromKss(String userId, JSONObject data, File outFile)
            throws CloudServerException {

        if (mProxyHelper == null) {
            try {
                mProxyHelper = d_2.a(
                        mContext,
                        userId,
                        mExtAuthToken);
            } catch (CloudServerException e) {
                // The rethrown exception keeps only the status code, not the original message or
                // cause.
                throw new CloudServerException(e.getStatusCode());
            }
        }
        d_2 downloadRequest = new d_2();

        return BrivatorDownload.getResult(
                downloadRequest.a(mContext, mProxyHelper, null, data, outFile));
    }

    private byte[] downloadFromMfs(JSONObject data) throws JSONException, DecoderException,
            IllegalBlockSizeException, BadPaddingException, URISyntaxException {
        return downloadFromMfs(data, null);
    }

    /**
     * Returns null when the descriptor lacks a URL or a SHA-1. download2 turns that null into
     * Result.Error, or returns it as is.
     */
    private byte[] downloadFromMfs(JSONObject data, String type) throws JSONException,
            DecoderException, IllegalBlockSizeException, BadPaddingException, URISyntaxException {
        DownloadFileInfo info = getDownloadFileInfo(data, type);
        if (info.tmpUrl != null && info.fileSha1 != null) {
            DownloadRequest downloadRequest = new DownloadRequest(info.tmpUrl, info.ckey,
                    info.fileSha1, true);
            return downloadRequest.download(mContext, mUserId, mExtAuthToken, mCookie);
        }
        return null;
    }

    /**
     * Returns -1 when there is no connectivity service or no active network. -1 never equals
     * TYPE_WIFI, so isWifi is false in both cases.
     */
    private static int getActiveNetworkType(Context ctx) {
        ConnectivityManager networkManager = (ConnectivityManager) ctx
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (networkManager == null) {
            return -1;
        }
        NetworkInfo networkInfo = networkManager.getActiveNetworkInfo();
        if (networkInfo == null) {
            return -1;
        } else {
            return networkInfo.getType();
        }
    }

    /**
     * Returns the chunk size in bytes. An unmetered active connection gives 102400. Metered Wi-Fi
     * gives 51200. Otherwise the mobile network decides: 2G gives 20480, 3G or 4G gives 51200, any
     * other connected type gives 20480. No connected mobile network gives 0.
     */
    private int getChunkSize(Context context) {
        ConnectivityManager networkManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo wifiInfo = networkManager.getActiveNetworkInfo();
        if (wifiInfo != null && wifiInfo.isConnected()) {
            if (!networkManager.isActiveNetworkMetered()) {
                return 102400;
            } else if (isWifi(context)) {
                return 51200;
            }
        }

        // Reached when there is no connected active network, or when the active one is metered and
        // not Wi-Fi, such as cellular.
        NetworkInfo networkInfo = networkManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo == null) {
            return 0;
        }
        NetworkInfo.State state = networkInfo.getState();
        if (NetworkInfo.State.CONNECTED == state) {
            a.b networkType = e.a.b.e.b.a(context);
            if (networkType == a.b.MN2G) {
                return 20480;
            } else if (networkType == a.b.MN3G || networkType == a.b.MN4G) {
                return 51200;
            } else {
                return 20480;
            }
        }
        // preDownload and upload turn this 0 into NetworkErrorException.
        return 0;
    }

    static String getCookies(String uid, String serviceToken) {
        return getCookies(uid, null, serviceToken);
    }

    /**
     * Example: serviceToken "t" and cUserId "c" give "serviceToken=t; cUserId=c". An empty or null
     * cUserId gives just "serviceToken=t".
     */
    static String getCookies(String userId, String cUserId, String serviceToken) {
        StringBuilder builder = new StringBuilder();
        builder.append("serviceToken=").append(serviceToken).append(
                TextUtils.isEmpty(cUserId) ? "" : "; cUserId=" + cUserId);
        return builder.toString();
    }

    /**
     * Each field is null when its key is absent from the response.
     */
    private class DownloadFileInfo {
        public String tmpUrl;
        public String ckey;
        public String fileId;
        public String fileSha1;
    }

    private DownloadFileInfo getDownloadFileInfo(JSONObject data) throws JSONException {
        return getDownloadFileInfo(data, null);
    }

    /*
        MiXin2 files carry the url in data itself under "downloadurl",
        other types carry it in the "mfs" object under "tmpUrl".
    */
    private DownloadFileInfo getDownloadFileInfo(JSONObject data, String type) throws JSONException {
        JSONObject mfs = null;
        String urlTag = null;
        if (BrivaTorRichMediaSupportedFileType.isMiXin2(type)) {
            mfs = data;
            urlTag = "downloadurl";
        }else{
            mfs = data.getJSONObject("mfs");
            urlTag = "tmpUrl";
        }
        DownloadFileInfo info = new DownloadFileInfo();
        if (mfs != null) {
            info.tmpUrl = mfs.optString(urlTag, null);
            info.ckey = mfs.optString("ckey", null);
            // fileId comes from the outer data object, even when the other fields come from the
            // nested "mfs" object.
            info.fileId = data.optString("fileId", null);
            info.fileSha1 = mfs.optString("fileSha1", null);
        }
        return info;
    }

    /**
     * Returns the descriptor only when the server's id equals the requested fileId. For MiXin2
     * this is the "shareId" of the first element in the "data" array. A mismatch throws. Code
     * 10008 becomes CloudParameterError. A null response or any other code becomes
     * RichmediaServerFailureException.
     */
    private JSONObject getDownloadUrl2(String fileId, String type)
            throws CloudParameterError, RichmediaServerFailureException, JSONException {
        DownloadUrlRequest downloadUrlReq = new DownloadUrlRequest(fileId, type, mUrl);
        JSONObject responseObject = downloadUrlReq.request(mUserId, mExtAuthToken, mCookie);

        if (responseObject != null) {
            ResponseParameters entity = ResponseParameters.parseResponse(responseObject);
            if (entity.mCode == 0 && entity.mData != null) {
                JSONObject data = null;
                String fileIdTag = "fileId";
                if (BrivaTorRichMediaSupportedFileType.isMiXin2(type)) {
                    data = entity.mData.getJSONArray("data").getJSONObject(0);
                    fileIdTag = "shareId";
                } else {
                    data = entity.mData.getJSONObject("data");
                }
                if (data != null) {
                    String fId = data.optString(fileIdTag, null);
                    // fileId is non-empty after preDownload, so a missing server id (null) counts
                    // as a mismatch and throws.
                    if (TextUtils.equals(fileId, fId)) {
                        return data;
                    } else {
                        throw new RichmediaServerFailureException(String.format(
                                "The local fileId is not accord with server fileId"));
                    }
                } else {
                    BrivaTorRichMediaManager2.log(String.format(
                            "The local fileId %s unable to obtain the download", fileId));
                }
                return data;
            } else if (entity.mCode == 10008) {
                throw new CloudParameterError(entity.mDescription);
            }
        }

        throw new RichmediaServerFailureException("Cloud service error on getDownloadUrl for "
                + fileId);
    }

    private static boolean isWifi(Context context) {
        return getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI;
    }

    /**
     * Must run before the server is contacted. It rejects an empty or unsupported fileId or type,
     * and treats a chunk size of 0 as a lost network.
     */
    private void preDownload(String fileId, String type) throws NetworkErrorException {
        if (TextUtils.isEmpty(fileId) || TextUtils.isEmpty(type)) {
            throw new IllegalArgumentException("The download parameters should not be null");
        }

        if (!BrivaTorRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not supported", type));
        }

        // The download path does not use chunks; the chunk size serves here only as a connectivity
        // test and also updates the shared field.
        mCurrentUploadChunk = getChunkSize(mContext);
        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }

    }

    /**
     * While registered, every CONNECTIVITY_ACTION broadcast recomputes the chunk size used by the
     * next upload chunk.
     */
    private void registerConnectivityReceiver() {
        BrivaTorRichMediaManager2.log("Register network connectivity changed receiver");
        if (null == mNetworkConnectivityReceiver) {
            mNetworkConnectivityReceiver = new NetworkConnectivityChangedReceiver();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mContext.registerReceiver(mNetworkConnectivityReceiver, filter);
    }

    /**
     * Android throws IllegalArgumentException when the receiver is not registered. upload calls
     * this only after registration has succeeded.
     */
    private void unregisterConnectivityReceiver() {
        BrivaTorRichMediaManager2.log("Unregister network connectivity changed receiver");
        mContext.unregisterReceiver(mNetworkConnectivityReceiver);
    }

    /**
     * Sends the file one chunk per iteration until the server marks the last chunk done. Code 0 on
     * a first chunk that is not also the last records the temp id and hosting server. Code 0 on
     * the last chunk returns the result. 80005 restarts from offset 0. 80002 waits and retries.
     * Other listed codes throw. Unlisted codes repeat the loop with unchanged state.
     */
    private UploadResult uploadFile(UploadEntity file, Collection<String> target)
            throws CloudParameterError, FileTooLargeException, InvalidWritePositionException,
            RichmediaServerFailureException, IOException, JSONException {
        int cloudServerFailCount = 0;
        while (file.getOffset() < file.getLength()) {
            // The receiver may change the chunk size at any time, so take one value per chunk
            int chunkSize = mCurrentUploadChunk;
            // The chunk size drops to 0 when the network is lost, and this check prevents a
            // division by zero in the log line. Example: offset 102400 and chunk 51200 log chunk
            // index 2.
            if (chunkSize != 0) {
                BrivaTorRichMediaManager2.log("Current chunk size is:" + chunkSize
                        + " the " + file.getOffset() / chunkSize + " chunk");
            }

            boolean isFirstChunk = file.isFirstChunk();
            // Uses this iteration's chunk size, so a size change between chunks can change which
            // chunk counts as the last.
            boolean isLastChunk = file.isLastChunk(chunkSize);

            UploadChunkRequest filePieceReq = new UploadChunkRequest(file, isLastChunk,
                    chunkSize, file.getOffset(), mUrl);
            if (target != null && !target.isEmpty()) {
                filePieceReq.addParam("shareTo", TextUtils.join(",", target));
            }
            JSONObject responseObject = filePieceReq.request(mUserId, mExtAuthToken, mCookie);

            if (responseObject == null) {
                throw new RichmediaServerFailureException("Cloud service fails when upload file");
            }

            ResponseParameters entity = ResponseParameters.parseResponse(responseObject);

            // Resetting on any other code means only consecutive 80002 responses count toward the
            // limit.
            if (entity.mCode != 80002) {
                cloudServerFailCount = 0;
            }

            switch (entity.mCode) {
            case 0:
                // A file that fits in one chunk is both first and last. It skips the temp-id step
                // and returns from the next branch.
                if (isFirstChunk && !isLastChunk) {
                    file.mTempId = entity.mData.optString("tmpid", null);
                    file.mHostingServer = entity.mData.optString("_hostingserver", null);
                    if (TextUtils.isEmpty(file.mTempId) || TextUtils.isEmpty(file.mHostingServer)) {
                        throw new IllegalStateException("Server error: The first chunk's response "
                                + "does not contain the tempid or hosting server");
                    }
                } else if (isLastChunk) {
                    return UploadResult.fromJson(entity.mData);
                }
                break;
            case 80005:
                file.resetOffset();
                break;
            case 80002:
                // Server failure: wait and retry the chunk up to three times
                if (cloudServerFailCount != 3) {
                    try {
                        Thread.sleep(5 * 1000);
                        // An interrupted sleep ends the upload.
                        cloudServerFailCount++;
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag so callers can still see it after the
                        // IOException.
                        Thread.currentThread().interrupt();
                        throw new InterruptedIOException("Upload interrupted");
                    }
                    break;
                }
                throw new IOException("Read file error");
            case 80001:
                throw new IOException("The file digest error");
            case 80003:
                throw new InvalidWritePositionException("Can't write file at offset:"
                        + file.getOffset());
            case 80004:
                throw new FileTooLargeException("The file size:" + file.getLength()
                        + " exceeds the limit");
            case 10008:
                throw new CloudParameterError(entity.mDescription);
            }
        }
        // Reached when the offset reaches the length with no last-chunk response, for example a
        // zero-length file that never enters the loop.
        throw new IOException("Read file error");
    }

    /**
     * Writes the downloaded file to outFile and reports the outcome as a Result. A null descriptor
     * gives Error. A descriptor with neither "mfs" nor "kss", for a type that is not MiXin2, gives
     * Unsupported. Decoder and cipher failures become IOException. A URISyntaxException ends in
     * Error.
     */
    BrivatorDownload.Result download2(String uid, String fileId, String type,
            File outFile) throws NetworkErrorException, CloudParameterError, CloudServerException,
            RichmediaServerFailureException, IOException, JSONException {
        preDownload(fileId, type);

        JSONObject data;
        try {
            data = getDownloadUrl2(fileId, type);
            if (data == null) {
                return BrivatorDownload.Result.Error;
            }
            // MiXin2 descriptors take the MFS path even without an "mfs" key, because
            // getDownloadFileInfo reads their URL from the descriptor itself.
            if (data.has("mfs") || BrivaTorRichMediaSupportedFileType.isMiXin2(type)) {
                byte[] content = downloadFromMfs(data, type);
                if (content == null) {
                    return BrivatorDownload.Result.Error;
                }
                // FileOutputStream replaces any existing content of outFile. The whole array is
                // written at once, and the stream is closed in finally.
                OutputStream fos = new FileOutputStream(outFile);
                try {
                    fos.write(content);
                } finally {
                    fos.close();
                }
                return BrivatorDownload.Result.OK;
            } else if (data.has("kss")) {
                return downloadFromKss(uid, data, outFile);
            } else {
                return BrivatorDownload.Result.Unsupported;
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return BrivatorDownload.Result.Error;
    }

    /**
     * Returns the file's bytes in memory. Unlike the File variant, it has no MiXin2 branch: it
     * needs an "mfs" or "kss" key, and it returns null for any other descriptor or failed result.
     */
    byte[] download2(String uid, String fileId, String type)
            throws NetworkErrorException, CloudParameterError, CloudServerException,
            RichmediaServerFailureException, IOException, JSONException {
        preDownload(fileId, type);

        JSONObject data;
        try {
            data = getDownloadUrl2(fileId, type);
            if (data == null) {
                return null;
            }
            if (data.has("mfs")) {
                return downloadFromMfs(data);
            } else if (data.has("kss")) {
                // The KSS helper writes only to files, so the download goes into the cache
                // directory under the fileId name, is read back, and is then deleted.
                File outFile = new File(mContext.getCacheDir() + File.separator + fileId);
                BrivatorDownload.Result result = downloadFromKss(uid, data, outFile);
                if (result == BrivatorDownload.Result.OK) {
                    InputStream fis = null;
                    try {
                        fis = new FileInputStream(outFile);
                        // The buffer is sized from available(), which for a local file is the
                        // number of bytes left to read. One read then fills it.
                        byte[] array = new byte[fis.available()];
                        fis.read(array);
                        fis.close();

                        return array;
                    } finally {
                        if (fis != null) {
                            fis.close();
                        }
                        if (outFile.exists()) {
                            outFile.delete();
                        }
                    }
                }
                return null;
            } else {
                return null;
            }
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (URISyntaxException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Downloads from a given URL with a null cookie and a false flag, and verifies the content
     * against sha1. It returns null when either argument is empty, and it skips preDownload, so no
     * type or network check runs. Every crypto or server failure becomes IOException.
     */
    public byte[] downloadFromPublicUrl(String url, String sha1) throws IOException {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(sha1)) {
            return null;
        }
        try {
            DownloadRequest download = new DownloadRequest(url, null, sha1);
            return download.download(mContext, mUserId, mExtAuthToken, null, false);
        } catch (DecoderException e) {
            throw new IOException(e);
        } catch (IllegalBlockSizeException e) {
            throw new IOException(e);
        } catch (BadPaddingException e) {
            throw new IOException(e);
        } catch (RichmediaServerFailureException e) {
            throw new IOException(e);
        }
    }

    /**
     * Asks the server whether the file already exists and returns the parsed result on code 0. For
     * MiXin2 files it also stores the temp id and hosting server on the entity. Code 10008 becomes
     * CloudParameterError. Anything else becomes RichmediaServerFailureException.
     */
    UploadResult getFileId(UploadEntity file, Collection<String> target)
            throws CloudParameterError, RichmediaServerFailureException, JSONException {

        BrivaTorRichMediaManager2.log("Current chunk size is:" + mCurrentUploadChunk);
        Request checkReq = new CheckRequest(file, mUrl);
        if (target != null && !target.isEmpty()) {
            checkReq.addParam("shareTo", TextUtils.join(",", target));
        }
        JSONObject responseObject = checkReq.request(mUserId, mExtAuthToken, mCookie);

        if (responseObject != null) {
            ResponseParameters entity = ResponseParameters.parseResponse(responseObject);

            switch (entity.mCode) {
            case 0:
                if (BrivaTorRichMediaSupportedFileType.isMiXin2(file.getType())) {
                    file.setTempId(entity.mData.optString("tmpid", null));
                    file.setHostingServer(entity.mData.optString("_hostingserver", null));
                }
                return UploadResult.fromJson(entity.mData);
            case 10008:
                throw new CloudParameterError(entity.mDescription);
            }
        }

        throw new RichmediaServerFailureException("Cloud service error in check file exits");
    }

    /**
     * Must be called before any request so that mCookie and mExtAuthToken are set. The encrypted
     * account name becomes the cUserId part of the cookie and is left out when it is empty.
     */
    void updateToken(ExtendedAuthToken token) {
        if (token == null) {
            throw new IllegalArgumentException("The authtoken should not be null");
        }
        String encryptServiceToken = com.xiaomi.micloudsdk.request.utils.Request.getRequestEnv()
                .queryEncryptedAccountName();
        mCookie = getCookies(mUserId, encryptServiceToken, token.authToken);
        mExtAuthToken = token;
    }

    /**
     * Steps run in a fixed order: null check, network check, receiver registration, open,
     * existence check, chunked upload. The finally block always closes the file and unregisters
     * the receiver. A missing network throws before registration, so nothing needs undoing. JSON
     * and write-position errors are caught and end in the RichmediaServerFailureException at the
     * end.
     */
    UploadResult upload(UploadEntity file, Collection<String> target) throws NetworkErrorException,
            CloudParameterError, FileTooLargeException, RichmediaServerFailureException,
            IOException {
        if (file == null) {
            BrivaTorRichMediaManager2.log("The file should not be null");
            return null;
        }

        mCurrentUploadChunk = getChunkSize(mContext);
        if (mCurrentUploadChunk == 0) {
            throw new NetworkErrorException("Network is not connected");
        }

        registerConnectivityReceiver();
        try {
            file.open();
            UploadResult result = getFileId(file, target);
            // The file counts as already stored when either id is non-empty. A code-0 check
            // response without ids still leads to a chunked upload.
            boolean success = result != null
                    && (!TextUtils.isEmpty(result.fileId) || !TextUtils.isEmpty(result.shareId));
            if (success) {
                BrivaTorRichMediaManager2.log("The file already exist:" + result);
                return result;
            }

            result = uploadFile(file, target);
            success = result != null;
            if (success) {
                BrivaTorRichMediaManager2.log("The file upload success:" + result);
                return result;
            }
            throw new RichmediaServerFailureException("Cloud server fails when upload files");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InvalidWritePositionException e) {
            e.printStackTrace();
        } finally {
            file.close();
            unregisterConnectivityReceiver();
        }

        throw new RichmediaServerFailureException("Cloud server fails when upload files");
    }

    /**
     * Each connectivity broadcast stores a fresh chunk size. uploadFile reads it at the start of
     * its next chunk, and 0 means the network was lost.
     */
    private class NetworkConnectivityChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            mCurrentUploadChunk = getChunkSize(context);
        }
    }
}
