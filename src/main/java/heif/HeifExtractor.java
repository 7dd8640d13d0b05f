/*
 * sniff decides whether the input is accepted. After that, every init, read and seek call goes to
 * the one wrapped extractor, so its state is the only extraction state.
 */
package heif;

import androidx.media3.common.util.ParsableByteArray;
import androidx.media3.extractor.Extractor;
import androidx.media3.extractor.ExtractorInput;
import androidx.media3.extractor.ExtractorOutput;
import androidx.media3.extractor.PositionHolder;
import androidx.media3.extractor.SingleSampleExtractor;

import java.io.IOException;

/**
 * Recognizes input by two four-byte codes and forwards output, reading and seeking to one SingleSampleExtractor made
 * for "image/heif".
 */
public final class HeifExtractor implements Extractor {
    private final SingleSampleExtractor extractor;
    /**
     * One four-byte buffer is reused by both checks, and reset rewinds it before each peek.
     */
    private final ParsableByteArray scratch = new ParsableByteArray(4);

    public HeifExtractor() {
        this.extractor = new SingleSampleExtractor(-1, -1, "image/heif");
    }

    private boolean checkFourCc(ExtractorInput input, int fourCc) throws IOException {
        this.scratch.reset(4);
        input.peekFully(this.scratch.getData(), 0, 4);
        // readUnsignedInt reads the four bytes big-endian into a long. Both constants passed in
        // are positive ints, so the comparison widens without sign trouble.
        return this.scratch.readUnsignedInt() == fourCc;
    }

    @Override
    public boolean sniff(ExtractorInput input) throws IOException {
        // The first four bytes are passed over unchecked, so the codes are compared at byte
        // offsets 4 and 8. Peeking leaves the read position where it was.
        input.advancePeekPosition(4);
        return checkFourCc(input, 0x66747970) && checkFourCc(input, 0x68656963);
    }

    @Override
    public void init(ExtractorOutput output) {
        this.extractor.init(output);
    }

    @Override
    public int read(ExtractorInput input, PositionHolder seekPoints) throws IOException {
        return this.extractor.read(input, seekPoints);
    }

    @Override
    public void release() {
    }

    @Override
    public void seek(long position, long timeUs) {
        this.extractor.seek(position, timeUs);
    }
}
