/*
 * Wraps a rich media helper (Utils) so callers can download, upload and look up file ids under a
 * cached auth token. Each authenticated call first runs initAuthToken, which reuses the token
 * given to the constructor or asks AccountManager for one and passes it to the helper. The
 * helper's result is returned as is. A 401 from the server, when the object was built from an
 * Account, makes the call drop the token, fetch a new one and try exactly once more. Other server
 * status codes become CloudRichMediaServerException, and server-failure or JSON errors are only
 * logged, so the caller gets null or Result.Error.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.NetworkErrorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.xiaomi.micloudsdk.data.ExtendedAuthToken;
import com.xiaomi.micloudsdk.exception.CloudParameterError;
import com.xiaomi.micloudsdk.exception.CloudRichMediaServerException;
import com.xiaomi.micloudsdk.exception.CloudServerException;
import com.xiaomi.micloudsdk.exception.FileTooLargeException;
import com.xiaomi.micloudsdk.exception.RichmediaServerFailureException;

import java.io.File;
import java.io.IOException;
import java.util.Collection;

import org.json.JSONException;

/**
 * Download/Upload data using rich media server
 */

public class BrivaTorRichMediaManager2 {
    private static final String TAG = "BrivaTorRichMediaManager";
    /**
     * Token type requested from AccountManager in initAuthToken.
     */
    private static final String AUTH_TOKEN_TYPE = "micfile";

    /**
     * Constructors set all of these, except that mAccount is set only by the Account constructor
     * and mAuthToken only by the token constructors. mAuthToken is the cached token that
     * initAuthToken returns and invalidateAuthToken clears.
     */
    private Context mContext;
    private String mUserId;
    private Account mAccount;
    private ExtendedAuthToken mAuthToken;
    private Utils mBrivaTorRichUtils;

    /**
     *
     * @param context
     * @param userId
     * @param authToken
     */
    public BrivaTorRichMediaManager2(Context context, String userId, ExtendedAuthToken authToken) {
        // Delegates with a null last argument to the four-argument constructor. That constructor
        // leaves mAccount null, so no 401 retry is possible.
        this(context, userId, authToken, null);
    }

    public BrivaTorRichMediaManager2(Context ctx, Account account)
    {
        // Both the account name and the account type are needed: the name becomes the user id and
        // the type is used when invalidating the token.
        if (account == null
                || TextUtils.isEmpty(account.name)
                || TextUtils.isEmpty(account.type)) {
            throw new IllegalArgumentException("The account should not be null"+account);
        }
        mAccount = account;
        mContext = ctx;
        mUserId = mAccount.name;
        // No token yet; the first initAuthToken call fetches one through AccountManager.
        mBrivaTorRichUtils = new Utils(mContext, mUserId);
    }
    /**
     *
     * @param context
     * @param userId
     * @param authToken
     * @param x_i_e
     */
    public BrivaTorRichMediaManager2(Context context, String userId, ExtendedAuthToken authToken, String x_i_e) {
        mContext = context;
        mAuthToken = authToken;
        // The helper gets the token right away, so calls work without an AccountManager lookup.
        // The constructor keeps no Account, so 401 responses are never retried.
        mBrivaTorRichUtils = new Utils(mContext, userId, x_i_e);
        mBrivaTorRichUtils.updateToken(authToken);
        mUserId = userId;
    }

    /**
     * Returns the cached token if there is one. Otherwise it blocks on
     * AccountManagerFuture.getResult, parses the KEY_AUTHTOKEN string into an ExtendedAuthToken,
     * caches it and hands it to the helper. A cancelled, failed, null or unparsable result is
     * printed or logged and ends in the same IOException, so callers see a single failure type.
     */
    private ExtendedAuthToken initAuthToken() throws IOException
    {
        // If has set auth token, just return it.
        if (mAuthToken != null) {
            return mAuthToken;
        }
        Bundle bundle = null;
        AccountManager am = AccountManager.get(mContext);
        // notifyAuthFailure is true, so AccountManager may post a notification if the user has to
        // sign in again.
        AccountManagerFuture<Bundle> future = am.getAuthToken(mAccount, AUTH_TOKEN_TYPE, true, null, null);
        if (future != null) {
            try {
                bundle = future.getResult();
                if (bundle != null) {
                    mAuthToken = ExtendedAuthToken.parse(bundle.getString(AccountManager.KEY_AUTHTOKEN));
                    if (mAuthToken != null) {
                        mBrivaTorRichUtils.updateToken(mAuthToken);
                        return mAuthToken;
                    }
                } else {
                    log("getAuthToken: future getResult is null");
                }
            } catch (OperationCanceledException e) {
                e.printStackTrace();
            } catch (AuthenticatorException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            log("getAuthToken: future is null");
        }
        throw new IOException("failed to get auth token");
    }
    /**
     * Invalidates the plain form of the token in AccountManager under the account type and clears
     * the cache. The next initAuthToken call therefore fetches a fresh token rather than returning
     * the expired one.
     */
    private void invalidateAuthToken() {
        log("invalidateAuthToken:BrivaTor rich media token expired.");
		if (mAuthToken != null) {
			AccountManager.get(mContext).invalidateAuthToken(
					mAccount.type, mAuthToken.toPlain());
		}
		mAuthToken = null;
	}


    /**
     * Writes only when debug logging is enabled for TAG, so these messages cost little in normal
     * builds.
     */
    static final void log(String message) {
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            Log.d(TAG, message);
        }
    }

    /**
     *
     * @param type
     * @param shareOrFileId
     * @return null if server file is not available
     * @throws NetworkErrorException
     * @throws IOException
     */
    public byte[] download2(String type, String shareOrFileId)
            throws NetworkErrorException, CloudParameterError, CloudRichMediaServerException, IOException {
        // Stays null when the helper reports a server failure or bad JSON, which is how "file not
        // available" reaches the caller.
        byte[] data = null;

        // The return value is not needed here. The call makes sure the helper holds a token and
        // throws IOException before any request if none can be had.
        initAuthToken();
        try {
            data = mBrivaTorRichUtils.download2(mUserId, type, shareOrFileId);
        } catch (RichmediaServerFailureException e) {
            log("download:" + e);
        } catch (CloudServerException e) {
            // Retries only on 401 and only with an Account, since only then can a new token be
            // fetched. A second CloudServerException of any status is rethrown as
            // CloudRichMediaServerException, so there is one retry at most.
            if (e.statusCode == 401 && mAccount != null) {
                invalidateAuthToken();
                initAuthToken();
                try {
                    data = mBrivaTorRichUtils.download2(mUserId, type, shareOrFileId);
				} catch (RichmediaServerFailureException e2) {
					log("download:" + e2);
				} catch (JSONException e2) {
					log("download:" + e2);
				} catch (CloudServerException e2) {
                    throw new CloudRichMediaServerException(e2.getStatusCode());
                }
			} else {
				throw new CloudRichMediaServerException(e.getStatusCode());
			}
		} catch (JSONException e) {
			log("download:" + e);
		}

		return data;
	}
    /**
     *
     * @param type
     * @param shareOrFileId
     * @param fileToSave
     * @return Result.Error if server file is not available
     * @throws NetworkErrorException
     * @throws IOException
     */
    public BrivatorDownload.Result download2(String type, String shareOrFileId, File fileToSave)
            throws NetworkErrorException, CloudParameterError, CloudRichMediaServerException, IOException {

        initAuthToken();
        // Error is the default returned when the helper's failure is swallowed below.
        BrivatorDownload.Result ret = BrivatorDownload.Result.Error;
        try {
            ret = mBrivaTorRichUtils.download2(mUserId, type, shareOrFileId, fileToSave);
        } catch (RichmediaServerFailureException e) {
        	log("download:" + e);
        } catch (CloudServerException e) {
            // Same single retry after 401 as the in-memory download2.
            if (e.statusCode == 401 && mAccount != null) {
                invalidateAuthToken();
                initAuthToken();
                try {
                    ret = mBrivaTorRichUtils.download2(mUserId, type, shareOrFileId, fileToSave);
				} catch (RichmediaServerFailureException e2) {
					log("download:" + e2);
				} catch (JSONException e2) {
					log("download:" + e2);
				} catch (CloudServerException e2) {
                    throw new CloudRichMediaServerException(e2.getStatusCode());
                }
			} else {
				throw new CloudRichMediaServerException(e.getStatusCode());
			}
		} catch (JSONException e) {
			log("download:" + e);
		}

		return ret;
	}

    /**
     * Download the public link data to memory.
     * @param url
     * @param dlIV
     * @return null if url or dlIV is empty
     * @throws IOException
     * @throws CloudRichMediaServerException
     */
    public byte[] downloadFromPublicUrl(String url, String dlIV) throws CloudRichMediaServerException, IOException {
        byte[] data = null;

        // A public link needs no auth token. An empty url or dlIV returns null with no request
        // made.
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dlIV)) {
            return data;
        }
        try {
            data = mBrivaTorRichUtils.downloadFromPublicUrl(url, dlIV);
        } catch (CloudServerException e) {
            // Only the status code is carried over to the caller's exception type.
            throw new CloudRichMediaServerException(e.statusCode);
        }
        return data;
    }

    /**
     * Passes the token to the helper that makes the requests; the mAuthToken field is not changed
     * here.
     */
    public void updateAuthToken(ExtendedAuthToken authToken) {
        mBrivaTorRichUtils.updateToken(authToken);
    }

    /**
     *
     * @param entity
     * @return null if the operation has failed
     * @throws NetworkErrorException
     * @throws IOException
     */
    public UploadResult upload(UploadEntity entity) throws NetworkErrorException, CloudParameterError,
            CloudRichMediaServerException, FileTooLargeException, IOException {
        return upload(entity, null);
    }

    /**
     *
     * @param entity
     * @param addRecipientAddresses
     * @return null if the operation has failed
     * @throws NetworkErrorException
     * @throws IOException
     */
    public UploadResult upload(UploadEntity entity, Collection<String> addRecipientAddresses)
            throws NetworkErrorException, CloudParameterError, CloudRichMediaServerException,
            FileTooLargeException, IOException {
        // The retry flow matches download2, but JSONException is not caught here, so it is left to
        // the helper's declared behaviour.
        initAuthToken();
        UploadResult uploadResult = null;

        try {
            // A null result means a server failure was logged; a null collection is passed through
            // when called from the one-argument overload.
            uploadResult = mBrivaTorRichUtils.upload(entity, addRecipientAddresses);
        } catch (RichmediaServerFailureException e) {
        	log("upload:" + e);
        } catch (CloudServerException e) {
            if (e.statusCode == 401 && mAccount != null) {
                invalidateAuthToken();
                initAuthToken();
                try {
                    uploadResult = mBrivaTorRichUtils.upload(entity, addRecipientAddresses);
				} catch (RichmediaServerFailureException e2) {
					log("upload:" + e2);
				} catch (CloudServerException e2) {
                    throw new CloudRichMediaServerException(e2.getStatusCode());
                }
			} else {
				throw new CloudRichMediaServerException(e.getStatusCode());
			}
		}

		return uploadResult;
	}

    /**
     * @param entity
     * @return null if the operation has failed
     * @throws IOException
     */
    public UploadResult getFileId(UploadEntity entity) throws CloudParameterError,
            CloudRichMediaServerException, IOException {
        return getFileId(entity, null);
    }

    /**
     *
     * @param entity
     * @param addRecipientAddresses
     * @return null if the operation has failed
     * @throws IOException
     */
    public UploadResult getFileId(UploadEntity entity, Collection<String> addRecipientAddresses)
            throws CloudParameterError, CloudRichMediaServerException, IOException {
        // Same token setup and single 401 retry as upload. JSONException is logged here too, so
        // every swallowed failure yields null.
        initAuthToken();
        UploadResult uploadResult = null;

        try {
            uploadResult = mBrivaTorRichUtils.getFileId(entity, addRecipientAddresses);
        } catch (RichmediaServerFailureException e) {
            log("getFileId:" + e);
        } catch (CloudServerException e) {
            if (e.statusCode == 401 && mAccount != null) {
                invalidateAuthToken();
                initAuthToken();
                try {
                    uploadResult = mBrivaTorRichUtils.getFileId(entity, addRecipientAddresses);
				} catch (RichmediaServerFailureException e2) {
					log("getFileId:" + e2);
				} catch (JSONException e2) {
					log("getFileId:" + e2);
				} catch (CloudServerException e2) {
                    throw new CloudRichMediaServerException(e2.getStatusCode());
                }
			} else {
				throw new CloudRichMediaServerException(e.getStatusCode());
			}
		} catch (JSONException e) {
			log("getFileId:" + e);
		}

		return uploadResult;
	}
}
