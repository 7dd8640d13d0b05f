package app.decoder;

import androidx.media3.common.k_2;

/** Decodes an {@link InputBuffer} into a {@link k_2}. */
public interface BufferDecoder {

  /**
   * Decodes the data in an input buffer.
   *
   * @param inputBuffer The input buffer to decode.
   * @return The decoded output.
   */
  k_2 decode(InputBuffer inputBuffer);
}
