package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Upload state shared by all chunk requests of one file. getData moves mOffset forward, and
 * isFirstChunk and isLastChunk read it.
 */
public abstract class UploadEntity {
    /**
     * The max ext length
     */
    private static final int EXT_MAX_LEN = 5;
    
    /**
     * The upload file's mime type, a required paramter defined by cloud
     */
    protected String mType;
    
    /**
     * The upload file's extension without the dot, a required parameter defined by cloud
     */
    protected String mExt;
    
    /**
     * The hexadecimal sha-1 string, it is valid for all the types of file defined by cloud
     */
    protected String mHexDigest;
    
    /**
     * The temp ID got from server, not valid until chunk has first written to server
     */
    protected String mTempId;
    
    /**
     * The server address received from cloud for first chunk return
     */
    protected String mHostingServer;
    
    /**
     * The offset of the data to be uploaded
     */
    protected int mOffset;

    /**
     * @param type
     *            The upload file's mime type
     * @param ext
     *            The upload file's extension
     */
    public UploadEntity(String type, String ext) {
        if (TextUtils.isEmpty(type) || TextUtils.isEmpty(ext)) {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }
        if (!BrivaTorRichMediaSupportedFileType.isSupported(type)) {
            throw new IllegalArgumentException(String.format("The type %s is not supported", type));
        }
        // The ext may have at most 5 characters, for example "jpeg".
        if (ext.length() > EXT_MAX_LEN) {
            throw new IllegalArgumentException(String.format("The ext's %s length should not exceeds %d", ext, EXT_MAX_LEN));
        }
        mType = type;
        mExt = ext;
        mTempId = null;
        mHostingServer = null;
    }
    
    void open() throws FileNotFoundException {
    }
    
    void close() throws IOException {
    }
    
    /**
     * Return the chunk data, null if no data available
     * 
     * @throws IOException
     *             subclass may throw exception if there is error when get the
     *             data by seeking the file system
     */
    abstract byte[] getData(int chunkLength) throws IOException;
    
    /**
     * @return the data to be uploaded's length
     * @throws IOException
     *             subclass may throw exception if there is error when get the
     *             data by seeking the file system
     */
    abstract int getLength() throws IOException;

    /**
     * @return the upload file's ext
     */
    public String getExt() {
        return mExt;
    }

    /**
     * @return the upload file's sha-1 hex digest
     */
    public String getHexDigest() {
        return mHexDigest;
    }

    String getHostingServer() {
        return mHostingServer;
    }

    int getOffset() {
        return mOffset;
    }

    String getTempId() {
        return mTempId;
    }
    /**
     * @return the upload file's mime-type
     */
    public String getType() {
        return mType;
    }

    /**
     * Check if the current chunk's offset equals the start offset
     */
    boolean isFirstChunk() {
        // This is true only until the first getData call moves mOffset.
        return mOffset == 0;
    }
    
    /**
     * Check if the current chunk's offset reaches the end of the file
     * 
     * @throws IOException
     *             subclass may throw exception if there is error when get the
     *             data by seeking the file system
     */
    boolean isLastChunk(int chunkLength) throws IOException {
        // True when the next chunk reaches or passes the end. Example: length 10, chunk 4 is true
        // at offset 8 and false at 10, where nothing is left.
        if (mOffset < getLength() && (mOffset + chunkLength >= getLength())) {
            return true;
        }
        return false;
    }

    /**
     * Reset the offset for re-use the total same file
     */
    void resetOffset() {
        // Clear this before uploading the same entity again. Otherwise isFirstChunk stays false
        // and getData returns null.
        mOffset = 0;
    }

    void setHostingServer(String hostingServer) {
        this.mHostingServer = hostingServer;
    }

    void setTempId(String tempId) {
        this.mTempId = tempId;
    }
}
