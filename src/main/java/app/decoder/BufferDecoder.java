package app.decoder;

import androidx.media3.common.Metadata;

/** Decodes an {@link InputBuffer} into a {@link Metadata}. */
public interface BufferDecoder {

  /**
   * Decodes the data in an input buffer.
   *
   * @param inputBuffer The input buffer to decode.
   * @return The decoded output.
   */
  Metadata decode(InputBuffer inputBuffer);
}
