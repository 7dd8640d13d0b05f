/*
 * Tests BaseBufferDecoder through a small subclass that records the length of the payload it
 * receives and returns Metadata stamped with the input buffer's time. One test checks that decode
 * passes a buffer starting at position zero together with the input's timeUs. The other checks
 * that a buffer whose position has moved is rejected with IllegalArgumentException before
 * decodeBuffer runs.
 */
package app.decoder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import androidx.media3.common.Metadata;

import java.nio.ByteBuffer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BaseBufferDecoderTest {
    /** A caller's decoder: the metadata carries the buffer time; the payload length is recorded. */
    private static final class LengthDecoder extends BaseBufferDecoder {
        /**
         * Stays null until decodeBuffer runs, so a null after decode shows the subclass was never
         * called.
         */
        Integer seen;

        @Override
        protected Metadata decodeBuffer(InputBuffer inputBuffer, ByteBuffer buffer) {
            seen = buffer.limit();
            return new Metadata(inputBuffer.timeUs);
        }
    }

    private static InputBuffer filled(byte[] payload) {
        InputBuffer input = new InputBuffer();
        input.ensureSpaceForWrite(payload.length);
        input.data.put(payload);
        // Flip sets the limit to the payload length and the position to zero, the state that
        // decode accepts.
        input.data.flip();
        return input;
    }

    @Test
    public void decodeHandsAnArrayBufferAtPositionZeroToTheDecoder() {
        LengthDecoder decoder = new LengthDecoder();
        InputBuffer input = filled(new byte[] {1, 2, 3});
        input.timeUs = 42;
        Metadata metadata = decoder.decode(input);
        assertEquals(42, metadata.presentationTimeUs);
        assertEquals(Integer.valueOf(3), decoder.seen);
    }

    @Test
    public void aBufferNotAtPositionZeroIsRejectedBeforeDecoding() {
        LengthDecoder decoder = new LengthDecoder();
        InputBuffer input = filled(new byte[] {1, 2, 3});
        // Reading one byte moves the position to 1 while the limit stays at 3, which decode must
        // refuse.
        input.data.get();
        try {
            decoder.decode(input);
            // Reached only if decode returns normally, so a missing exception becomes a test
            // failure.
            throw new AssertionError("expected IllegalArgumentException");
        } catch (IllegalArgumentException expected) {
        }
        assertNull(decoder.seen);
    }
}
