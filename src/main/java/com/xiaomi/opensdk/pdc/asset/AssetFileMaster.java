/*
 * Runs asset transfers against a sync server through a process-wide singleton: each operation
 * first asks the SyncServerAdapter for a result, then hands the transfer to the MiCloudFileClient
 * instance for the stored Context. Downloads request parameters and then transfer; uploads begin a
 * client upload, exchange request-upload rounds with the server while the UploadContext needs them
 * or until the retry cap, and then commit. Failed AssetResults become AssetException, and every
 * AssetException or JSONException caught is converted by transferException into the SDK's
 * retriable, unretriable or authentication exceptions.
 */
package com.xiaomi.opensdk.pdc.asset;

import android.content.Context;
import android.text.TextUtils;

import com.xiaomi.opensdk.exception.AuthenticationException;
import com.xiaomi.opensdk.exception.RetriableException;
import com.xiaomi.opensdk.exception.UnretriableException;
import com.xiaomi.opensdk.file.model.MiCloudFileClient;
import com.xiaomi.opensdk.file.model.MiCloudFileListener;
import com.xiaomi.opensdk.file.model.MiCloudTransferStopper;
import com.xiaomi.opensdk.file.model.UploadContext;
import com.xiaomi.opensdk.pdc.Constants;
import com.xiaomi.opensdk.pdc.SyncServerAdapter;

import e.a.a.d.k.d_2;
import e.a.a.d.l.b;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public final class AssetFileMaster {

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully constructed instance
     * to other threads.
     */
    private volatile static AssetFileMaster sInstance;

    private Context mContext;

    /**
     * Caps the request-upload rounds in upload at five before the code moves on to commit.
     */
    private static int MAX_RETRY_TIME = 5;


    private AssetFileMaster(Context context) {
        mContext = context;
    }

    /**
     * The context is checked and stored only on the first call; later calls return the existing
     * instance and ignore their argument, even a null one.
     */
    public static AssetFileMaster getInstance(Context context) {
        if (sInstance == null) {
            synchronized (AssetFileMaster.class) {
                if (sInstance == null) {
                    if (context == null) {
                        throw new IllegalArgumentException("context can't be null");
                    }
                    sInstance = new AssetFileMaster(context);
                }
            }
        }
        return sInstance;
    }

    /**
     * Maps AssetException by errorType: RETRIABLE_ERROR keeps description and retry time,
     * UNRETRIABLE_ERROR keeps description and code, AUTH_FAILED keeps neither, a null type uses
     * the full toString text and any other type keeps only the description. JSONException becomes
     * UnretriableException; any other exception returns without throwing.
     */
    private void transferException(Exception e) throws AuthenticationException,
            RetriableException, UnretriableException {
        if (e instanceof AssetException) {
            Constants.ErrorType errorType = ((AssetException) e).errorType;
            if (errorType == null) {
                throw new UnretriableException(((AssetException) e).toString());
            }
            switch (errorType) {
                case RETRIABLE_ERROR:
                    throw new RetriableException(
                            ((AssetException) e).description,
                            ((AssetException) e).retrytime
                    );
                case UNRETRIABLE_ERROR:
                    throw new UnretriableException(
                            ((AssetException) e).description,
                            ((AssetException) e).errorCode
                    );
                case AUTH_FAILED:
                    throw new AuthenticationException();
                default:
                    throw new UnretriableException(((AssetException) e).description);
            }
        }
        if (e instanceof JSONException) {
            throw new UnretriableException(e);
        }
    }

    public void download(String assetId,
                         AssetEntity assetEntity,
                         SyncServerAdapter syncServerAdapter,
                         d_2 downloadTarget,
                         MiCloudFileListener listener,
                         MiCloudTransferStopper transferStopper)
            throws AuthenticationException, RetriableException,
            UnretriableException, InterruptedException {
        // Fails with an unretriable error before any server call when assetId is empty or another
        // required argument is null.
        if (TextUtils.isEmpty(assetId) || assetEntity == null || syncServerAdapter == null
                || downloadTarget == null) {
            throw new UnretriableException("参数错误，请参考API文档");
        }
        try {
            AssetResult result = syncServerAdapter.requestDownload(assetId, assetEntity);
            if (result.isSuccess()) {
                // On success result.data is turned into download parameters for the client
                // transfer.
                MiCloudFileClient.getInstance(mContext).download(downloadTarget,
                        MiCloudFileClient.getInstance(mContext).getDownloadParameter(result.data),
                        listener,
                        transferStopper);
            } else {
                // A failed result is thrown as AssetException so the catch below converts it
                // through the same path as JSON errors.
                throw new AssetException(result.getDescription(), result.getErrorType(),
                        result.code, result.isRetriable(), result.getRetryTime());
            }
        } catch (AssetException | JSONException e) {
            transferException(e);
        }
    }

    /**
     * Convenience overload that runs without a transfer stopper.
     */
    public void download(String assetId,
                         AssetEntity assetEntity,
                         SyncServerAdapter syncServerAdapter,
                         File downloadFile,
                         MiCloudFileListener listener) throws AuthenticationException,
            RetriableException, UnretriableException, InterruptedException {
        download(assetId, assetEntity, syncServerAdapter, downloadFile, listener, null);
    }

    public void download(String assetId,
                         AssetEntity assetEntity,
                         SyncServerAdapter syncServerAdapter,
                         File downloadFile,
                         MiCloudFileListener listener,
                         MiCloudTransferStopper transferStopper)
            throws AuthenticationException, RetriableException,
            UnretriableException, InterruptedException {
        if (downloadFile == null) {
            throw new UnretriableException("参数错误，请参考API文档");
        }
        // Passes d_2.a(downloadFile) to the main download overload, which checks the remaining
        // arguments.
        download(assetId, assetEntity, syncServerAdapter, d_2.a(downloadFile), listener,
                transferStopper);
    }

    /**
     * Returns the UrlEntity parsed from result.data when the server request succeeds; failures
     * surface as the converted exceptions.
     */
    public UrlEntity getAssetUrl(String assetId,
                                 AssetEntity assetEntity,
                                 SyncServerAdapter syncServerAdapter,
                                 MiCloudFileListener listener)
            throws AuthenticationException, RetriableException, UnretriableException {
        if (TextUtils.isEmpty(assetId) || assetEntity == null || syncServerAdapter == null) {
            throw new UnretriableException("参数错误，请参考API文档");
        }
        try {
            AssetResult result = syncServerAdapter.getAssetUrl(assetId, assetEntity);
            if (result.isSuccess()) {
                UrlEntity urlEntity = AssetUtils.getUrlEntityFromJson(result.data);
                return urlEntity;
            } else {
                throw new AssetException(result.getDescription(), result.getErrorType(),
                        result.code, result.isRetriable(), result.getRetryTime());
            }
        } catch (AssetException | JSONException e) {
            transferException(e);
        }
        // Java requires a return here even though transferException throws for both caught types.
        return null;
    }

    /**
     * Main upload path; returns the server's AssetEntity, either early when it reports the asset
     * already exists or after the commit.
     */
    public AssetEntity upload(String assetId,
                              SyncServerAdapter syncServerAdapter,
                              b uploadTarget,
                              MiCloudFileListener brivaTorFileListener,
                              MiCloudTransferStopper transferStopper)
            throws AuthenticationException, RetriableException, UnretriableException,
            InterruptedException {
        if (TextUtils.isEmpty(assetId) || syncServerAdapter == null || uploadTarget == null) {
            throw new UnretriableException("参数错误，请参考API文档");
        }
        UploadContext uploadContext = new UploadContext(uploadTarget, brivaTorFileListener,
                transferStopper);
        // A first client upload runs before any server request, using only the target, listener
        // and stopper.
        MiCloudFileClient.getInstance(mContext).upload(uploadContext);

        try {
            int retryTime = 0;
            // Example: if the context keeps needing a request, retryTime goes from 0 to 4 over
            // five server rounds, then the check with retryTime at 5 breaks out and the code
            // commits anyway; if no request is needed after the first upload, the loop is skipped
            // and commit follows directly.
            while (uploadContext.isNeedRequestUpload()) {
                if (retryTime < MAX_RETRY_TIME) {
                    AssetResult result = syncServerAdapter.requestUploadAsset(assetId,
                            MiCloudFileClient.getInstance(mContext).getRequestUploadParameter(
                                    uploadContext));
                    if (result.isSuccess()) {
                        JSONObject data = result.data;
                        // An asset the server already has ends the upload here, returning its
                        // entity without any commit.
                        if (data.getBoolean("existed")) {
                            AssetEntity assetEntity = AssetUtils.getAssetEntityFromJson(assetId, data);
                            return assetEntity;
                        }
                        // Otherwise the server's upload parameters are stored in the context and
                        // the client upload runs again with them.
                        uploadContext.setUploadParam(
                                MiCloudFileClient.getInstance(mContext).getUploadParameter(data));
                        MiCloudFileClient.getInstance(mContext).upload(uploadContext);
                    } else {
                        throw new AssetException(result.getDescription(), result.getErrorType(),
                                result.code, result.isRetriable(), result.getRetryTime());
                    }
                } else {
                    break;
                }
                retryTime++;
            }
            // The commit parameters come from the context as left by the last client upload.
            AssetResult result = syncServerAdapter.commitAsset(assetId,
                    MiCloudFileClient.getInstance(mContext).getCommitParameter(uploadContext));
            if (result.isSuccess()) {
                return AssetUtils.getAssetEntityFromJson(assetId, result.data);
            } else {
                throw new AssetException(result.getDescription(), result.getErrorType(),
                        result.code, result.isRetriable(), result.getRetryTime());
            }
        } catch (AssetException | JSONException e) {
            transferException(e);
        }
        // Same fallback return as in getAssetUrl; the caught types never reach it.
        return null;
    }

    public AssetEntity upload(String assetId,
                              SyncServerAdapter syncServerAdapter,
                              File uploadTarget,
                              MiCloudFileListener brivaTorFileListener)
            throws AuthenticationException, RetriableException, UnretriableException,
            InterruptedException {
        // Delegates with a null transfer stopper.
        return upload(assetId, syncServerAdapter, uploadTarget, brivaTorFileListener, null);
    }

    public AssetEntity upload(String assetId,
                              SyncServerAdapter syncServerAdapter,
                              File uploadTarget,
                              MiCloudFileListener brivaTorFileListener,
                              MiCloudTransferStopper transferStopper)
            throws AuthenticationException, RetriableException, UnretriableException,
            InterruptedException {
        if (uploadTarget == null) {
            throw new UnretriableException("参数错误，请参考API文档");
        }
        // Passes b.a(uploadTarget) to the main upload overload, which checks assetId and the
        // adapter.
        return upload(assetId, syncServerAdapter, b.a(uploadTarget),
                brivaTorFileListener, transferStopper);
    }


}
