package heif;

import X.B_2;

import java.io.IOException;

import s0.I_2;
import s0.L_2;
import s0.q_2;
import s0.r_2;
import s0.s_2;

/**
 * Recognizes input by two four-byte codes and forwards output, reading and seeking to one L_2 made
 * for "image/heif".
 */
public final class HeifExtractor implements q_2 {
    private final L_2 extractor;
    private final B_2 scratch = new B_2(4);

    public HeifExtractor() {
        this.extractor = new L_2(-1, -1, "image/heif");
    }

    private boolean checkFourCc(r_2 input, int fourCc) throws IOException {
        this.scratch.Q(4);
        input.peekFully(this.scratch.e(), 0, 4);
        return this.scratch.J() == fourCc;
    }

    @Override
    public boolean a(r_2 input) throws IOException {
        input.advancePeekPosition(4);
        // The first four bytes are skipped; && skips the second peek when the first code does not
        // match.
        return checkFourCc(input, 0x66747970) && checkFourCc(input, 0x68656963);
    }

    @Override
    public void b(s_2 output) {
        this.extractor.b(output);
    }

    @Override
    public int c(r_2 input, I_2 seekPoints) throws IOException {
        return this.extractor.c(input, seekPoints);
    }

    @Override
    public void release() {
    }

    @Override
    public void seek(long position, long timeUs) {
        this.extractor.seek(position, timeUs);
    }
}
