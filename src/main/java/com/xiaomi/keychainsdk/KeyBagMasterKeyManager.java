/*
 * Manages one master key for a given hsid and user at a fixed security level, coordinating a
 * server protocol (KeyBagProtocol) with local key storage (MasterKeyStorageManager). Callers first
 * call getServerKeyInfo to learn whether the server holds a key and whether this device can import
 * it. They then pass the returned object to createServerKeyAndInstall, installFromServer,
 * resetServerKeyAndInstall or changeServerKeyPassword. Each of these generates a transfer context
 * from a KeyImporter and sends its public key and attestation CA, together with the server
 * context's HSM fields, to the protocol; all but the password change then import the wrapped key
 * that comes back. Requestor, protocol and crypto failures are rewrapped as KeyBagException, and
 * every server-facing public call throws if it runs on the main looper.
 */
package com.xiaomi.keychainsdk;

import android.content.Context;
import android.os.Looper;
import android.util.Log;

import com.xiaomi.keychainsdk.exception.CryptoException;
import com.xiaomi.keychainsdk.exception.KeyBagException;
import com.xiaomi.keychainsdk.request.KeyBagProtocol;
import com.xiaomi.keychainsdk.request.KeyBagRequestor;
import com.xiaomi.keychainsdk.request.context.HardwareServerMasterKeyContext;
import com.xiaomi.keychainsdk.request.context.ServerMasterKeyContext;
import com.xiaomi.keychainsdk.request.context.ServerMasterKeyInfo;
import com.xiaomi.keychainsdk.request.context.SoftwareServerMasterKeyContext;
import com.xiaomi.keychainsdk.request.data.VersionedWrappedMasterKey;
import com.xiaomi.keychainsdk.storage.KeyImporter;
import com.xiaomi.keychainsdk.storage.MasterKeyStorageManager;
import com.xiaomi.keychainsdk.storage.TransferContext;
import com.xiaomi.keychainsdk.storage.data.InstalledMasterKey;

import java.util.HashSet;

public class KeyBagMasterKeyManager {
    public static final String TAG = "KeyBagMasterKeyManager";

    /**
     * The constructor accepts only these two values; the chosen level selects the hardware or
     * software importer and is sent with every server request.
     */
    public static final int SECURE_LEVEL_SOFTWARE = 0x30d40;
    public static final int SECURE_LEVEL_HARDWARE = 0xdbba0;

    /**
     * Every public create, install, reset and password-change path passes this tag to the
     * protocol.
     */
    private static final short FIRST_MASTER_KEY_TAG = 1;

    /**
     * A thread without a looper gets null from myLooper(), which differs from the main looper, so
     * only the main thread is rejected.
     */
    private static void ensureCallOnWorkerThread() {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalThreadStateException("Must be called on worker thread");
        }
    }

    private final Context mContext;
    private final int mSecurityLevel;
    private final short mHSid;
    private final long mHUser;
    private final KeyBagProtocol mProtocol;
    private final MasterKeyStorageManager mStorage;

    /**
     * Rejects any level other than the two constants before the protocol or storage is fetched, so
     * every instance holds a valid level.
     */
    KeyBagMasterKeyManager(Context context, short hsid, long huId, int securityLevel, KeyBagRequestor requestor) {
        if (securityLevel != SECURE_LEVEL_SOFTWARE && securityLevel != SECURE_LEVEL_HARDWARE) {
            throw new IllegalArgumentException("secureLevel != SECURE_LEVEL_SOFTWARE && secureLevel != SECURE_LEVEL_HARDWARE");
        }
        this.mContext = context;
        this.mHSid = hsid;
        this.mHUser = huId;
        this.mSecurityLevel = securityLevel;
        this.mProtocol = KeyBagProtocol.getInstance(context, hsid, huId, requestor);
        this.mStorage = MasterKeyStorageManager.getInstance();
    }

    /**
     * Picks the importer by security level; a null hardware importer throws IllegalStateException
     * instead of falling back, while the software importer is returned without a null check.
     */
    private KeyImporter getKeyImporter() {
        if (this.mSecurityLevel == SECURE_LEVEL_HARDWARE) {
            KeyImporter hardwareImporter = this.mStorage.getHardwareImporter(this.mContext, this.mHSid, this.mHUser, false);
            if (hardwareImporter == null) {
                throw new IllegalStateException("hki should not be null");
            }
            return hardwareImporter;
        }
        return this.mStorage.getSoftwareImporter(this.mContext, this.mHSid, this.mHUser, false);
    }

    /**
     * Decides which server context to use and whether it is installable. At software level the
     * software context is always marked installable. At hardware level, a missing importer or a
     * failed transfer-context generation falls back to the software context marked not
     * installable. Otherwise the method fetches a hardware context and marks it installable only
     * when the root attestation CA is trusted and the server's test key imports.
     */
    private ServerMasterKeyInfoInner getServerKeyInfoInner() throws KeyBagException {
        try {
            if (this.mSecurityLevel == SECURE_LEVEL_HARDWARE) {
                KeyImporter keyImporter = this.mStorage.getHardwareImporter(this.mContext, this.mHSid, this.mHUser, true);
                if (keyImporter == null) {
                    // no hardware importer: fall back to the software context, not installable
                    return new ServerMasterKeyInfoInner(getSoftwareServerMasterKeyContext(), false);
                }
                TransferContext transferContext;
                try {
                    transferContext = keyImporter.generateTransferContext();
                } catch (CryptoException e2) {
                    Log.e(KeyBagMasterKeyManager.TAG, "getServerKeyInfo: test import failed", e2);
                    return new ServerMasterKeyInfoInner(getSoftwareServerMasterKeyContext(), false);
                }
                // The returned hardwareInfo carries both the trust verdict for the root
                // attestation CA and the test key used for the trial import below.
                HardwareServerMasterKeyContext hardwareServerMasterKeyContext = this.mProtocol.getHardwareServerMasterKeyContext(transferContext.getTransferPublicKey(), transferContext.getAttestationCA());
                if (hardwareServerMasterKeyContext.hardwareInfo.isRootAttestationCATrust) {
                    try {
                        // A trial import of the server's test key, with both numeric arguments set
                        // to zero; only its success marks the hardware context installable.
                        keyImporter.importMasterKey(transferContext, new VersionedWrappedMasterKey(hardwareServerMasterKeyContext.hardwareInfo.testKey, 0, (short) 0));
                        return new ServerMasterKeyInfoInner(hardwareServerMasterKeyContext, true);
                    } catch (CryptoException e) {
                        Log.e(KeyBagMasterKeyManager.TAG, "getServerKeyInfo: test import failed", e);
                        // A failed trial keeps the hardware context but marks it not installable,
                        // so later install calls throw "can't install".
                        return new ServerMasterKeyInfoInner(hardwareServerMasterKeyContext, false);
                    }
                } else {
                    Log.e(KeyBagMasterKeyManager.TAG, "getServerKeyInfo: root not trusted");
                    return new ServerMasterKeyInfoInner(hardwareServerMasterKeyContext, false);
                }
            } else {
                return new ServerMasterKeyInfoInner(getSoftwareServerMasterKeyContext(), true);
            }
        } catch (KeyBagRequestor.KeyBagRequestorException e3) {
            throw new KeyBagException(e3);
        } catch (KeyBagProtocol.BadResponseException e4) {
            throw new KeyBagException(e4);
        } catch (KeyBagProtocol.OperationFailedException e5) {
            throw new KeyBagException(e5);
        } catch (CryptoException e6) {
            throw new KeyBagException(e6);
        }
    }

    /**
     * Fetches the software context from the protocol and converts its three failure types into
     * KeyBagException.
     */
    private SoftwareServerMasterKeyContext getSoftwareServerMasterKeyContext() throws KeyBagException {
        try {
            return this.mProtocol.getSoftwareServerMasterKeyContext();
        } catch (KeyBagRequestor.KeyBagRequestorException e) {
            throw new KeyBagException(e);
        } catch (KeyBagProtocol.BadResponseException e2) {
            throw new KeyBagException(e2);
        } catch (KeyBagProtocol.OperationFailedException e3) {
            throw new KeyBagException(e3);
        }
    }

    /**
     * Requires an existing remote key that can be installed, then downloads the wrapped master key
     * for the given tag and imports it. The cast means the info must be an object produced by
     * getServerKeyInfo; any other ServerMasterKeyInfo implementation throws ClassCastException.
     */
    private void installFromServer(ServerMasterKeyInfo serverMasterKeyInfo, String str, short s) throws KeyBagException {
        ensureCallOnWorkerThread();
        if (!serverMasterKeyInfo.hasRemoteKey()) {
            throw new IllegalStateException("not created yet");
        } else if (!serverMasterKeyInfo.canInstallToDevice()) {
            throw new IllegalStateException("can't install");
        } else {
            try {
                ServerMasterKeyContext serverMasterKeyContext = ((ServerMasterKeyInfoInner) serverMasterKeyInfo).serverMasterKeyContext;
                KeyImporter keyImporter = getKeyImporter();
                TransferContext generateTransferContext = keyImporter.generateTransferContext();
                // The transfer context is generated first because its public key and attestation
                // CA go into the download request, and the same context is needed to import the
                // reply. Hardware contexts add their server-cached attestation CA set, while
                // software contexts send an empty set.
                keyImporter.importMasterKey(generateTransferContext, this.mProtocol.downloadMasterKey(this.mSecurityLevel, s, str, generateTransferContext.getTransferPublicKey(), generateTransferContext.getAttestationCA(), serverMasterKeyContext instanceof HardwareServerMasterKeyContext ? ((HardwareServerMasterKeyContext) serverMasterKeyContext).hardwareInfo.serverCachedAttestationCA : new HashSet<>(), serverMasterKeyContext.serverMasterKeyContextCommon.hsmZone, serverMasterKeyContext.serverMasterKeyContextCommon.nonce, serverMasterKeyContext.serverMasterKeyContextCommon.hsmAAD, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub1, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub2));
            } catch (KeyBagProtocol.AsyncOperationNotCompleteException e) {
                throw new KeyBagException(e);
            } catch (KeyBagRequestor.KeyBagRequestorException e2) {
                throw new KeyBagException(e2);
            } catch (KeyBagProtocol.BadResponseException e3) {
                throw new KeyBagException(e3);
            } catch (CryptoException e4) {
                throw new KeyBagException(e4);
            } catch (KeyBagProtocol.OperationFailedException e5) {
                throw new KeyBagException(e5);
            }
        }
    }

    /**
     * Reads the key info from local storage only; it makes no server call and skips the thread
     * check.
     */
    public InstalledMasterKey getInstalledKeyInfo() {
        return this.mStorage.get(this.mContext, this.mHSid, this.mHUser);
    }

    /**
     * Throws IllegalStateException when the server context's secure level differs from this
     * manager's, and the message names the server's level. The hardware fallback to the software
     * context reaches this check too, so it passes only if that context reports the same level.
     */
    public ServerMasterKeyInfo getServerKeyInfo() throws KeyBagException {
        ensureCallOnWorkerThread();
        ServerMasterKeyInfoInner serverKeyInfoInner = getServerKeyInfoInner();
        int secureLevel = serverKeyInfoInner.serverMasterKeyContext.serverMasterKeyContextCommon.secureLevel;
        if (secureLevel == this.mSecurityLevel) {
            return serverKeyInfoInner;
        }
        throw new IllegalStateException("wrong security level, should be " + secureLevel);
    }

    /**
     * Installs the key stored under the fixed first tag; the preconditions and the transfer flow
     * are in the private overload.
     */
    public void installFromServer(ServerMasterKeyInfo serverMasterKeyInfo, String str) throws KeyBagException {
        installFromServer(serverMasterKeyInfo, str, FIRST_MASTER_KEY_TAG);
    }

    /**
     * True when storage returns non-null key info for this hsid and user.
     */
    public boolean isInstalled() {
        return getInstalledKeyInfo() != null;
    }

    /**
     * Follows the same checks and flow as installFromServer, but asks the server to reset the
     * master key and imports the key it returns, rather than downloading the existing one.
     */
    public void resetServerKeyAndInstall(ServerMasterKeyInfo serverMasterKeyInfo, String str) throws KeyBagException {
        ensureCallOnWorkerThread();
        if (!serverMasterKeyInfo.hasRemoteKey()) {
            throw new IllegalStateException("not created yet");
        } else if (!serverMasterKeyInfo.canInstallToDevice()) {
            throw new IllegalStateException("can't install");
        } else {
            try {
                ServerMasterKeyContext serverMasterKeyContext = ((ServerMasterKeyInfoInner) serverMasterKeyInfo).serverMasterKeyContext;
                KeyImporter keyImporter = getKeyImporter();
                TransferContext generateTransferContext = keyImporter.generateTransferContext();
                keyImporter.importMasterKey(generateTransferContext, this.mProtocol.resetMasterKey(this.mSecurityLevel, FIRST_MASTER_KEY_TAG, str, generateTransferContext.getTransferPublicKey(), generateTransferContext.getAttestationCA(), serverMasterKeyContext instanceof HardwareServerMasterKeyContext ? ((HardwareServerMasterKeyContext) serverMasterKeyContext).hardwareInfo.serverCachedAttestationCA : new HashSet<>(), serverMasterKeyContext.serverMasterKeyContextCommon.hsmZone, serverMasterKeyContext.serverMasterKeyContextCommon.nonce, serverMasterKeyContext.serverMasterKeyContextCommon.hsmAAD, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub1, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub2));
            } catch (KeyBagProtocol.AsyncOperationNotCompleteException e) {
                throw new KeyBagException(e);
            } catch (KeyBagRequestor.KeyBagRequestorException e2) {
                throw new KeyBagException(e2);
            } catch (KeyBagProtocol.BadResponseException e3) {
                throw new KeyBagException(e3);
            } catch (CryptoException e4) {
                throw new KeyBagException(e4);
            } catch (KeyBagProtocol.OperationFailedException e5) {
                throw new KeyBagException(e5);
            }
        }
    }

    /**
     * Needs only an existing remote key, not installability. A transfer context is still
     * generated, since its public key and attestation CA are part of the request, but nothing is
     * imported and the local key is left unchanged.
     */
    public void changeServerKeyPassword(ServerMasterKeyInfo serverMasterKeyInfo, String str, String str2) throws KeyBagException {
        short s = FIRST_MASTER_KEY_TAG;
        ensureCallOnWorkerThread();
        if (!serverMasterKeyInfo.hasRemoteKey()) {
            throw new IllegalStateException("not create yet");
        }
        try {
            ServerMasterKeyContext serverMasterKeyContext = ((ServerMasterKeyInfoInner) serverMasterKeyInfo).serverMasterKeyContext;
            TransferContext generateTransferContext = getKeyImporter().generateTransferContext();
            this.mProtocol.changeMasterKeyPassword(this.mSecurityLevel, s, str, str2, generateTransferContext.getTransferPublicKey(), generateTransferContext.getAttestationCA(), serverMasterKeyContext instanceof HardwareServerMasterKeyContext ? ((HardwareServerMasterKeyContext) serverMasterKeyContext).hardwareInfo.serverCachedAttestationCA : new HashSet<>(), serverMasterKeyContext.serverMasterKeyContextCommon.hsmZone, serverMasterKeyContext.serverMasterKeyContextCommon.nonce, serverMasterKeyContext.serverMasterKeyContextCommon.hsmAAD, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub1, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub2);
        } catch (KeyBagProtocol.AsyncOperationNotCompleteException e) {
            throw new KeyBagException(e);
        } catch (KeyBagRequestor.KeyBagRequestorException e2) {
            throw new KeyBagException(e2);
        } catch (KeyBagProtocol.BadResponseException e3) {
            throw new KeyBagException(e3);
        } catch (CryptoException e4) {
            throw new KeyBagException(e4);
        } catch (KeyBagProtocol.OperationFailedException e5) {
            throw new KeyBagException(e5);
        }
    }

    /**
     * The opposite precondition to installFromServer: it throws if the server already has a key,
     * yet still requires installability. The key returned by createMasterKey is imported straight
     * away with a fresh transfer context.
     */
    public void createServerKeyAndInstall(ServerMasterKeyInfo serverMasterKeyInfo, String str) throws KeyBagException {
        short s = FIRST_MASTER_KEY_TAG;
        ensureCallOnWorkerThread();
        if (serverMasterKeyInfo.hasRemoteKey()) {
            throw new IllegalStateException("already created");
        } else if (!serverMasterKeyInfo.canInstallToDevice()) {
            throw new IllegalStateException("can't install");
        } else {
            try {
                ServerMasterKeyContext serverMasterKeyContext = ((ServerMasterKeyInfoInner) serverMasterKeyInfo).serverMasterKeyContext;
                KeyImporter keyImporter = getKeyImporter();
                TransferContext generateTransferContext = keyImporter.generateTransferContext();
                keyImporter.importMasterKey(generateTransferContext, this.mProtocol.createMasterKey(this.mSecurityLevel, s, str, generateTransferContext.getTransferPublicKey(), generateTransferContext.getAttestationCA(), serverMasterKeyContext instanceof HardwareServerMasterKeyContext ? ((HardwareServerMasterKeyContext) serverMasterKeyContext).hardwareInfo.serverCachedAttestationCA : new HashSet<>(), serverMasterKeyContext.serverMasterKeyContextCommon.hsmZone, serverMasterKeyContext.serverMasterKeyContextCommon.nonce, serverMasterKeyContext.serverMasterKeyContextCommon.hsmAAD, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub1, serverMasterKeyContext.serverMasterKeyContextCommon.hsmPub2));
            } catch (KeyBagProtocol.AsyncOperationNotCompleteException e) {
                throw new KeyBagException(e);
            } catch (KeyBagRequestor.KeyBagRequestorException e2) {
                throw new KeyBagException(e2);
            } catch (KeyBagProtocol.BadResponseException e3) {
                throw new KeyBagException(e3);
            } catch (CryptoException e4) {
                throw new KeyBagException(e4);
            } catch (KeyBagProtocol.OperationFailedException e5) {
                throw new KeyBagException(e5);
            }
        }
    }

    /**
     * Pairs the server context with the installability verdict from getServerKeyInfoInner; the
     * install methods cast the info back to this type to reach that context.
     */
    private static class ServerMasterKeyInfoInner implements ServerMasterKeyInfo {
        private final boolean mCanInstallToDevice;
        public final ServerMasterKeyContext serverMasterKeyContext;

        public ServerMasterKeyInfoInner(ServerMasterKeyContext serverMasterKeyContext, boolean canInstallToDevice) {
            this.serverMasterKeyContext = serverMasterKeyContext;
            this.mCanInstallToDevice = canInstallToDevice;
        }

        @Override
        public boolean canInstallToDevice() {
            return this.mCanInstallToDevice;
        }

        /**
         * Both the version and the remote-key presence are read from the common part of the server
         * context, so they behave the same way for hardware and software contexts.
         */
        @Override
        public long getRemoteKeyVersion() {
            return this.serverMasterKeyContext.serverMasterKeyContextCommon.masterKeyVersion;
        }

        @Override
        public boolean hasRemoteKey() {
            return this.serverMasterKeyContext.serverMasterKeyContextCommon.hasRemoteKey();
        }
    }
}
