package app.decoder;

import androidx.media3.common.k_2;

import static app.util.Preconditions.checkArgument;
import static app.util.Preconditions.checkNotNull;

import java.nio.ByteBuffer;

/** Base implementation for common functionality for decoders. */
public abstract class BaseBufferDecoder implements BufferDecoder {

  /**
   * Final, so every subclass gets the same buffer checks before decodeBuffer.
   */
  @Override
  public final k_2 decode(InputBuffer inputBuffer) {
    // A null data buffer fails here, before any decoding starts.
    ByteBuffer buffer = (ByteBuffer) checkNotNull(inputBuffer.data);
    // Only array-backed buffers starting at position 0 with no array offset are accepted.
    checkArgument(buffer.position() == 0
                    && buffer.hasArray()
                    && buffer.arrayOffset() == 0);
    return decodeBuffer(inputBuffer, buffer);
  }

  /**
   * Called only after the checks pass, so buffer.array() index 0 is position 0.
   */
  protected abstract k_2 decodeBuffer(
      InputBuffer inputBuffer, ByteBuffer buffer);
}
