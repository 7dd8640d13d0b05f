/*
 * Checks several small helpers: Version parsing, comparison and equality, URL-safe Base64 decoding
 * with null for empty or bad input, the current process name, and clamping with bounded random
 * numbers.
 */
package com.xiaomi.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SmallUtilsTest {
    @Test
    public void versionParsesComparesAndRejectsNonNumbers() {
        Version v = new Version("1.3.0");
        assertTrue(v.valid());
        // A component that was not given prints as -1, so "1.3.0" has four parts with the last one
        // missing.
        assertEquals("1.3.0.-1", v.toString());
        assertTrue(v.largerThan(new Version("1.2.9")));
        // Compatibility holds with an older version that has the same major number, but not with a
        // higher major number.
        assertTrue(v.backwardCompatibleWith(new Version("1.2.9")));
        assertFalse(v.backwardCompatibleWith(new Version("2.0.0")));
        // A version with no fourth part equals one that has 7 there, so a missing part does not
        // break equality.
        assertEquals(new Version(1, 3, 0, 7), v);
        Version bad = new Version("1.x.3");
        assertFalse(bad.valid());
        // Parsing stops at the first part that is not a number and leaves that part and every
        // later one at -1.
        assertEquals("1.-1.-1.-1", bad.toString());
    }

    @Test
    public void decodeReadsUrlSafeBase64AndGivesNullForEmptyOrBadInput() {
        assertEquals("made-up input", DecodeUtils.decode("bWFkZS11cCBpbnB1dA=="));
        // The '-' in this input belongs only to the URL-safe Base64 alphabet, so this shows that
        // alphabet is the one being used.
        assertEquals("??>", DecodeUtils.decode("Pz8-"));
        assertNull(DecodeUtils.decode(""));
        assertNull(DecodeUtils.decode("@@@@"));
    }

    @Test
    public void processNameIsTheAppsOwn() {
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), ProcessUtil.getProcessName());
    }

    @Test
    public void rangeClampsToBounds() {
        // range(value, min, max) clamps: 9 becomes the upper bound 5, and -3L becomes the lower
        // bound 0L.
        assertEquals(5, MathUtils.range(9, 0, 5));
        assertEquals(0L, MathUtils.range(-3L, 0L, 5L));
        double d = MathUtils.randomDouble(2.0, 3.0);
        // The lower bound can be returned but the upper bound cannot.
        assertTrue(d >= 2.0 && d < 3.0);
    }
}
