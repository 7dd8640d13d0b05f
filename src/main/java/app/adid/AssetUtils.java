/*
 * Reads a text file from the app's assets into a String, decoding it as UTF-8 and turning any I/O
 * failure into null. readStream does the chunked decoding and works on any stream.
 */
package app.adid;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;

public abstract class AssetUtils {
    /**
     * Returns null when the asset cannot be opened or read, so callers cannot tell a missing file
     * from a read error.
     */
    public static String readAsset(Context context, String path) {
        InputStream inputStream;
        AssetManager assets = context.getAssets();
        try {
            inputStream = assets.open(path);
            return readStream(inputStream, "utf-8");
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Reads 512 characters at a time until the end, so an empty stream gives an empty string.
     * Closing the reader also closes the given stream.
     */
    public static String readStream(InputStream inputStream, String charset) throws IOException {
        Reader inputStreamReader = null;
        try {
            inputStreamReader = new InputStreamReader(inputStream, charset);
            StringBuilder stringBuilder = new StringBuilder();
            char[] buf = new char[512];
            int len;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((len = inputStreamReader.read(buf)) > 0) {
                stringBuilder.append(buf, 0, len);
            }
            return stringBuilder.toString();
        } finally {
            if (inputStreamReader != null) {
                inputStreamReader.close();
            }
        }
    }
}
