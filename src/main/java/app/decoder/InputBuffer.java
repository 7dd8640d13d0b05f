/*
 * Decoder input buffer that carries an extra public timeUs value alongside its data.
 */
package app.decoder;

import androidx.media3.decoder.DecoderInputBuffer;

public final class InputBuffer extends DecoderInputBuffer {

  public long timeUs;

  public InputBuffer() {
    super(1);
  }
}
