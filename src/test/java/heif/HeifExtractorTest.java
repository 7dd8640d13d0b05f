/*
 * Tests HeifExtractor on a minimal in-memory ftyp box. sniff must accept the heic brand and reject
 * others. read is called until end of input and must hand the whole file to one track as a single
 * image/heif sample. RecordingOutput serves as both the extractor output and its only track, and
 * it counts the bytes, samples and sample size it receives.
 */
package heif;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.media3.common.DataReader;
import androidx.media3.common.Format;
import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.DefaultExtractorInput;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SeekMap;
import androidx.media3.extractor.TrackOutput;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HeifExtractorTest {
    /**
     * Builds a 16-byte ISO base media ftyp box: a big-endian size in bytes 0 to 3, the type "ftyp"
     * at offset 4 and the four-character brand at offset 8. The remaining bytes stay zero.
     */
    private static byte[] ftyp(String brand) {
        byte[] b = new byte[16];
        b[3] = 0x18;
        System.arraycopy(("ftyp" + brand).getBytes(StandardCharsets.US_ASCII), 0, b, 4, 8);
        return b;
    }

    private static ExtractorInput input(byte[] bytes) {
        ByteArrayInputStream stream = new ByteArrayInputStream(bytes);
        // Turns the stream's -1 at the end into Media3's RESULT_END_OF_INPUT, which the extractor
        // input expects from a DataReader.
        DataReader reader = (buf, off, len) -> {
            int n = stream.read(buf, off, len);
            return n < 0 ? androidx.media3.common.C.RESULT_END_OF_INPUT : n;
        };
        // The input starts at position 0 and its length is known, which is the whole array.
        return new DefaultExtractorInput(reader, 0, bytes.length);
    }

    /** Records the track format and the samples the extractor hands on. */
    private static final class RecordingOutput implements ExtractorOutput, TrackOutput {
        Format format;
        int bytes;
        int samples;
        int sampleSize;

        /**
         * Every track id maps to this one object, so all samples end up in the same counters.
         */
        @Override public TrackOutput track(int id, int type) { return this; }
        @Override public void endTracks() {}
        @Override public void seekMap(SeekMap seekMap) {}
        @Override public void format(Format format) { this.format = format; }
        /**
         * Reads the requested bytes into a buffer that is thrown away, and counts only a positive
         * read. A negative end-of-input result is passed back unchanged.
         */
        @Override public int sampleData(DataReader input, int length, boolean allowEnd, int part) throws IOException {
            byte[] buf = new byte[length];
            int n = input.read(buf, 0, length);
            if (n > 0) bytes += n;
            return n;
        }
        /**
         * Skips the bytes so that the caller's array moves on, as if they had been used.
         */
        @Override public void sampleData(ParsableByteArray data, int length, int part) {
            data.skipBytes(length);
            bytes += length;
        }
        /**
         * Counts samples and keeps the size of the last one, which the test compares with the file
         * length.
         */
        @Override public void sampleMetadata(long timeUs, int flags, int size, int offset, CryptoData cryptoData) {
            samples++;
            sampleSize = size;
        }
    }

    @Test
    public void sniffAcceptsTheHeicBrandOnly() throws IOException {
        assertTrue(new HeifExtractor().sniff(input(ftyp("heic"))));
        // An ftyp box with another brand is rejected.
        assertFalse(new HeifExtractor().sniff(input(ftyp("mif1"))));
    }

    @Test
    public void readHandsTheWholeFileOnAsOneHeifSample() throws IOException {
        byte[] file = ftyp("heic");
        HeifExtractor extractor = new HeifExtractor();
        RecordingOutput output = new RecordingOutput();
        extractor.init(output);
        ExtractorInput in = input(file);
        PositionHolder position = new PositionHolder();
        int result;
        int reads = 0;
        do {
            result = extractor.read(in, position);
        } while (result != Extractor.RESULT_END_OF_INPUT && ++reads < 100);
        assertEquals(Extractor.RESULT_END_OF_INPUT, result);
        assertEquals("image/heif", output.format.sampleMimeType);
        assertEquals(1, output.samples);
        // One sample covers the whole file, so its size and the number of bytes received both
        // equal the file length of 16.
        assertEquals(file.length, output.sampleSize);
        assertEquals(file.length, output.bytes);
        extractor.release();
    }
}
