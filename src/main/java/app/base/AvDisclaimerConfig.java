/*
 * Holds fixed configuration in static fields that are set once when the class loads: a disclaimer
 * URL, a privacy URL format string with two string slots, and a set of four hash strings read
 * through INSTANCE.
 */
package app.base;

import java.util.Set;

import kotlin.collections.SetsKt;

public final class AvDisclaimerConfig {
    public static final AvDisclaimerConfig INSTANCE = new AvDisclaimerConfig();
    public static String disclaimerUrl;
    private static final Set knownHashes;
    public static String privacyUrlTemplate;

    static {
        String[] hashes = {"d91564be0d13dcff260fe019eeea8cd8", "9c36f803818ad0c46ba338d64a42107d",
                "8e309807883262e1e357c8fdee078478", "e967c9e5fd92879f6bac96358de84d90"};
        privacyUrlTemplate = "https://privacy.vendor.example/all/%1s_%2s";
        disclaimerUrl = "https://api.security.vendor.example/res/docs/disclaimer/av";
        knownHashes = SetsKt.setOf(hashes);
    }

    private AvDisclaimerConfig() {
    }

    public final Set getKnownHashes() {
        // Returns the same set object on every call.
        return knownHashes;
    }
}
