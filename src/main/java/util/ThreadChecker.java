/*
 * True on the main looper's thread; a thread without a looper gives false.
 */
package util;

import android.os.Looper;

public class ThreadChecker {
    private ThreadChecker() {
    }

    public static boolean isMainThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }
}
