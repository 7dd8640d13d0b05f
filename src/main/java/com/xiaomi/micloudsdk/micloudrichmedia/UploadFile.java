/*
 * Uploads a local file chunk by chunk through a RandomAccessFile, computing the file's SHA-1 hex
 * digest from its path at construction. open must be called before reading. While no file is open,
 * getLength returns 0 and getData returns null. close releases the handle and clears it, so a
 * later open starts over.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import android.text.TextUtils;

import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class UploadFile extends UploadEntity {
    private RandomAccessFile mFile;
    private String mFilePath;
    
    /**
     * @param filePath
     *            The upload file's full path locate at local file system
     * @param type
     *            The upload file's mime type
     * @param ext
     *            The upload file's extension
     * @throws IOException
     */
    public UploadFile(String filePath, String type, String ext) throws IOException {
        super(type, ext);
        if (TextUtils.isEmpty(filePath)) {
            throw new IllegalArgumentException("The upload file parameters should not be null");
        }
        mFilePath = filePath;
        mHexDigest = CloudCoder.getFileSha1Digest(mFilePath);
        if (mHexDigest == null) {
            throw new IOException("Calculate file sha-1 digest error");
        }
    }
    
    @Override
    void open() throws FileNotFoundException {
        mFile = new RandomAccessFile(mFilePath, "r");
    }
    
    @Override
    void close() throws IOException {
        if (mFile != null) {
            mFile.close();
        }
        mFile = null;
    }
    
    @Override
    byte[] getData(int chunkLength) throws IOException {
        if (mFile != null && mOffset < mFile.length()) {
            // The chunk size is the smaller of chunkLength and the bytes remaining after mOffset.
            byte[] data = new byte[chunkLength >= getLength() - mOffset 
                                   ? getLength() - mOffset : chunkLength];
            // Seeking to mOffset before each read means that rewinding the offset, as a redirect
            // does, re-reads exactly the same bytes.
            mFile.seek(mOffset);
            mFile.read(data);
            mOffset += data.length;
            return data;
        }
        return null;
    }
    
    @Override
    int getLength() throws IOException {
        // The file length is cast to int.
        return mFile == null ? 0 : (int) mFile.length();
    }
}
