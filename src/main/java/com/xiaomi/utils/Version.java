/*
 * Holds a dotted version number as four int parts, filled with -1 (INVALID) for any part that is
 * absent or unparsable. Ordering, equality and hashing use only major, minor and build, so the fix
 * part shows up only in toString.
 */
package com.xiaomi.utils;

public class Version implements Comparable<Version> {

    private int major;
    private int minor;
    private int build;
    private int fixVersion;

    private static final int INVALID = -1;

    public static final Version EMPTY = new Version(INVALID, INVALID, INVALID, INVALID);

    public Version(int major, int minor, int build, int fix) {

        this.major = major;
        this.minor = minor;
        this.build = build;
        this.fixVersion = fix;
    }

    /**
     * Only the first three dot-separated parts are parsed, so the fix part always stays -1.
     * Parsing stops at the first failure and keeps earlier parts: "2.x.5" gives 2, -1, -1. A null
     * string leaves all parts at -1.
     */
    public Version(String versionStr) {
        major = INVALID;
        minor = INVALID;
        build = INVALID;
        fixVersion = INVALID;
        try {
            String[] arr = versionStr.split("\\.");
            major = Integer.parseInt(arr[0]);
            minor = Integer.parseInt(arr[1]);
            build = Integer.parseInt(arr[2]);
        } catch (Exception ignore) {
        }
    }

    /**
     * True only for the same major with this version at least as new: 3.4.0 against 3.2.9 is true,
     * and 3.2.1 against 3.2.5 is false.
     */
    public boolean backwardCompatibleWith(Version testedVersion) {
        if (major != testedVersion.major) {
            return false;
        }

        if (minor > testedVersion.minor) {
            return true;
        }

        if (minor == testedVersion.minor) {
            return build >= testedVersion.build;
        }

        return false;
    }

    @Override
    public int compareTo(Version another) {
        // A null argument sorts below every version.
        if (another == null) {
            return 1;
        }

        if (major != another.major) {
            return major - another.major;
        }

        if (minor != another.minor) {
            return minor - another.minor;
        }

        return build - another.build;
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o != null && o instanceof Version) {
            Version v = (Version) o;
            result = (major == v.major && minor == v.minor && build == v.build);
        }
        return result;
    }

    @Override
    public int hashCode() {
        // Mixes the same three fields that equals compares, so equal versions hash alike.
        return 31 * (31 * major + minor) + build;
    }

    public boolean equalsIgnoreBuild(Version another) {
        if (another == null) {
            return false;
        }
        return major == another.major && minor == another.minor;
    }

    public int getBuild() {
        return build;
    }

    public int getMajor() {
        return major;
    }

    public int getMinor() {
        return minor;
    }

    public boolean largerThan(Version another) {
        return compareTo(another) > 0;
    }

    @Override
    public String toString() {
        return major + "." + minor + "." + build + "." + fixVersion;
    }

    public boolean valid() {
        // The fix part is not checked, so a version parsed from a string can still be valid.
        return major > INVALID && minor > INVALID && build > INVALID;
    }

}
