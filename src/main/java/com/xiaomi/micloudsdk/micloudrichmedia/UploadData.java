/*
 * Wraps an in-memory byte array as an upload entity and computes its SHA-1 hex digest up front. It
 * rejects null or empty data and a failed digest. getData copies out successive chunks and
 * advances the shared offset.
 */
package com.xiaomi.micloudsdk.micloudrichmedia;

import com.xiaomi.micloudsdk.utils.CloudCoder;

import java.io.IOException;

public class UploadData extends UploadEntity {
    private byte[] mData;
    
    public UploadData(byte[] data, String type, String ext) throws IOException {
        super(type, ext);
        if (data == null || data.length == 0) {
            throw new IllegalArgumentException("The data to be uploaded should not be null");
        }
        mData = data;
        mHexDigest = CloudCoder.getDataSha1Digest(mData);
        if (mHexDigest == null) {
            throw new IOException("Calculate file sha-1 digest error");
        }
    }

    @Override
    byte[] getData(int chunkLength) {
        if (mOffset < getLength()) {
            // The chunk size is the smaller of chunkLength and the bytes remaining. With length
            // 12000, offset 10240 and chunk 5120, it returns 1760 bytes; the offset becomes 12000,
            // and the next call returns null.
            byte[] data = new byte[chunkLength >= getLength() - mOffset 
                                   ? getLength() - mOffset : chunkLength];
            System.arraycopy(mData, mOffset, data, 0, data.length);
            mOffset += data.length;
            return data;
        }
        return null;
    }

    @Override
    int getLength() {
        return mData.length;
    }

}
