/*
 * Reads a scaled point in several JSON shapes. Arrays and objects go to PointParsers.parseVector,
 * while a bare leading number is read together with the number after it as x and y.
 */
package animation.parser;

import android.graphics.PointF;

import animation.json.JsonReader;

import java.io.EOFException;

public class ScalePointFParser implements ValueParser {
  public static final ScalePointFParser INSTANCE = new ScalePointFParser();

  private ScalePointFParser() {}

  @Override
  public PointF parsePoint(JsonReader reader, float scale) throws EOFException {
    JsonReader.Token token = reader.peek();
    if (token == JsonReader.Token.BEGIN_ARRAY) {
      return PointParsers.parseVector(reader, scale);
    }else if(token == JsonReader.Token.BEGIN_OBJECT) {
      return PointParsers.parseVector(reader, scale);
    }else if (token == JsonReader.Token.NUMBER) {
      // Two consecutive numbers are taken as x then y, each multiplied by scale; for example, 3
      // and 4 with scale 2 give (6, 8). Any further values are skipped.
      PointF point = new PointF((float) reader.nextDouble() * scale, (float) reader.nextDouble() * scale);
      while (reader.hasNext()) {
        reader.skipValue();
      }
      return point;
    }else{
      throw new IllegalArgumentException("Cannot convert json to point. Next token is " + token);
    }
  }
}
