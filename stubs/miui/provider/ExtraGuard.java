package miui.provider;

import android.content.Context;
import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Stand-in for the vendor OS's virus engine (not on stock Android), which the app calls by
 * reflection: it reads the APK file the uri points at and answers a virus (type 2) when the file
 * holds the standard EICAR anti-virus test string; a clean file gets null, as from the engine.
 */
public class ExtraGuard {
    private static final String TEST_STRING =
            "X5O!P%@AP[4\\PZX54(P^)7CC)7}$EICAR-STANDARD-ANTIVIRUS-TEST-FILE!$H+H*";

    public static VirusInfo checkApkForVirusInfo(Context context, Uri uri, boolean onlyTencent) throws IOException {
        byte[] apk = Files.readAllBytes(new File(uri.getPath()).toPath());
        return new String(apk, StandardCharsets.ISO_8859_1).contains(TEST_STRING) ? new VirusInfo() : null;
    }

    public static class VirusInfo {
        public int getType() {
            return 2;
        }

        public String getDescription() {
            return "EICAR test file";
        }
    }
}
