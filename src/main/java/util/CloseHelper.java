package util;

import java.io.Closeable;

/**
 * Closes what it is given, if anything, and swallows the failure: the callers are in finally blocks
 * where the result has already been read.
 */
public final class CloseHelper {
    private CloseHelper() {
    }

    public static void close(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Exception ignored) {
        }
    }
}
