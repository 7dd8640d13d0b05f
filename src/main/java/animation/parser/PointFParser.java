/*
 * Stateless singleton ValueParser that hands every point read straight to PointParsers.parseVector
 * with the given scale.
 */
package animation.parser;

import android.graphics.PointF;

import animation.json.JsonReader;

import java.io.EOFException;

public class PointFParser implements ValueParser {
  public static final PointFParser INSTANCE = new PointFParser();

  private PointFParser() {}

  @Override
  public PointF parsePoint(JsonReader reader, float scale) throws EOFException {
    return PointParsers.parseVector(reader, scale);
  }
}
