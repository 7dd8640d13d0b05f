/*
 * Checks, against Robolectric's settings provider, that SecureSettings stores a boolean as an int
 * and reads a stored 2 back as true, and that an unwritten key gives SystemSettings.getBoolean's
 * default but makes SecureSettings.getInt throw SettingNotFoundException.
 */
package settings;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    @Test
    public void secureBooleanIsStoredAsIntAndReadBack() {
        assertTrue(SecureSettings.putBoolean(resolver, "scan_virus_from_play_store", false));
        assertFalse(SecureSettings.getBoolean(resolver, "scan_virus_from_play_store", true));
        // A stored 2 reading as true shows getBoolean does not compare against exactly 1.
        SecureSettings.putInt(resolver, "scan_virus_from_play_store", 2);
        assertTrue(SecureSettings.getBoolean(resolver, "scan_virus_from_play_store", false));
    }

    @Test
    public void missingKeysGiveTheDefaultOrThrowFromGetInt() {
        // The key is never written, so both calls must echo their own default.
        assertTrue(SystemSettings.getBoolean(resolver, "virus_scan_install", true));
        assertFalse(SystemSettings.getBoolean(resolver, "virus_scan_install", false));
        try {
            SecureSettings.getInt(resolver, "no_such_key");
            throw new AssertionError("expected SettingNotFoundException");
        } catch (Settings.SettingNotFoundException expected) {
        }
    }
}
