package miuix.appcompat.app;

import android.app.Activity;

/**
 * Stand-in for the vendor UI library's per-activity window helper (not served), called on create,
 * resume and configuration change. The stock window needs no adjustment, so it does nothing.
 */
public final class L_2 {
    private L_2() {
    }

    public static void a(Activity activity) {
    }
}
