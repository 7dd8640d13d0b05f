/*
 * Builds time-based UUIDs from a caller's timestamp and one random clock-sequence-and-node value
 * shared by every UUID.
 */
package app.helper;

import java.security.SecureRandom;
import java.util.UUID;

public abstract class UuidGenerator {
    /**
     * 52 random bits are shifted into bits 8-59 with the top two bits forced on. The value is
     * computed once, when the class initializes.
     */
    private static final long clockSeqAndNode = (new SecureRandom().nextLong() & 0xFFFFFFFFFFFFFL) << 8L
            | 0xC000000000000000L;

    private static long timeToUuidMsb(final long time) {
        final long upperHalf = time & 0xFFFFFFFFL;
        final long midHalf = time & 0xFFFF00000000L;
        final long lowerHalf = time & 0xFFF000000000000L;

        // Rearranges the time bits: bits 0-31 move to 32-63, bits 32-47 to 16-31 and bits 48-59 to
        // 0-11, and bit 12 is set.
        return (upperHalf << 32L) | (midHalf >>> 16L) | (lowerHalf >>> 48L) | 1L << 12L;
    }


    public static UUID timeBasedUuid(final long timestamp) {
        return new UUID(timeToUuidMsb(timestamp), clockSeqAndNode);
    }

}
