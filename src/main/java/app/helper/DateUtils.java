/*
 * Counts calendar days between two millisecond times as the difference of their Julian day numbers
 * in a time zone.
 */
package app.helper;

import android.text.format.Time;

import java.util.TimeZone;

public abstract class DateUtils {

    public static int daysSince(long time) {
        return daysBetween(System.currentTimeMillis(), time, TimeZone.getDefault());
    }

    public static int daysBetween(long now, long past, TimeZone zone) {
        // getRawOffset is in milliseconds and excludes daylight saving, while getJulianDay takes
        // seconds, hence the division.
        long offset = zone.getRawOffset() / 1000;
        return Time.getJulianDay(now, offset) - Time.getJulianDay(past, offset);
    }
}
