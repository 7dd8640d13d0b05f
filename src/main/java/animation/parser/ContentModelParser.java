/*
 * Builds a ShapeContent from keyframes parsed off the reader, using float conversion and the
 * PointF parser.
 */
package animation.parser;

import app.animation.ShapeContent;
import animation.core.ParseContext;
import animation.json.JsonReader;
import animation.utils.ValueConverters;
import animation.keyframe.Keyframes;

import java.io.EOFException;

abstract class ContentModelParser {

  static ShapeContent parseContentModel(JsonReader reader, ParseContext context) throws EOFException {

    // Whether the next value is an object is handed to the keyframes parser, so this peek has to
    // happen before anything is read.
    boolean isObject = reader.peek() == JsonReader.Token.BEGIN_OBJECT;

    Keyframes keyframes = KeyframesParser.parse(reader, context, ValueConverters.floats(), PointFParser.INSTANCE, isObject, false);
    return new ShapeContent(context, keyframes);
  }
}
