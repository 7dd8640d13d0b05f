package app.decoder;

import androidx.media3.common.Metadata;

import static androidx.media3.common.util.Assertions.checkArgument;
import static androidx.media3.common.util.Assertions.checkNotNull;

import java.nio.ByteBuffer;

/** Base implementation for common functionality for decoders. */
public abstract class BaseBufferDecoder implements BufferDecoder {

  /**
   * Final, so every subclass gets the same buffer checks before decodeBuffer.
   */
  @Override
  public final Metadata decode(InputBuffer inputBuffer) {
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
  protected abstract Metadata decodeBuffer(
      InputBuffer inputBuffer, ByteBuffer buffer);
}
