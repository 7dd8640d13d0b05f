/*
 * Reads one mask object, opening and closing it itself, and builds a Mask from its mode, shape,
 * opacity and inverted flag. Keys are read as names and matched by string, and the value of any
 * other key is skipped. The one-letter mode code is mapped to a MaskMode. Keys that are missing
 * leave their values null, or false for inverted.
 */
package animation.parser;

import animation.json.JsonReader;
import animation.core.ParseContext;
import animation.value.AnimatableIntegerValue;
import animation.value.AnimatableShapeValue;
import animation.model.Mask;
import animation.utils.Logger;

import java.io.EOFException;

abstract class MaskParser {
  static Mask parseMask(JsonReader reader, ParseContext context) throws EOFException {
    reader.beginObject();
    Mask.MaskMode maskMode = null;
    AnimatableShapeValue shapeAnimation = null;
    AnimatableIntegerValue opacityAnimation = null;
    boolean inverted = false;
    while (reader.hasNext()) {
      String name = reader.nextName();
      switch (name) {
        case "mode":
          String modeName = reader.nextString();
          // Unknown mode codes are logged and mapped to ADD, while a missing "mode" key leaves
          // maskMode null.
          switch (modeName) {
            case "a":
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
              break;
            case "s":
              maskMode = Mask.MaskMode.MASK_MODE_SUBTRACT;
              break;
            case "n":
              maskMode = Mask.MaskMode.MASK_MODE_NONE;
              break;
            case "i":
              // Intersect is recorded as a context warning but is still stored as
              // MASK_MODE_INTERSECT here.
              context.addWarning("Animation contains intersect masks. They are not supported but will be treated like add masks.");
              maskMode = Mask.MaskMode.MASK_MODE_INTERSECT;
              break;
            default:
              Logger.warning("Unknown mask mode " + modeName + ". Defaulting to Add.");
              maskMode = Mask.MaskMode.MASK_MODE_ADD;
          }
          break;
        case "pt":
          shapeAnimation = AnimatableValueParser.parseShape(reader, context);
          break;
        case "o":
          opacityAnimation = AnimatableValueParser.parseInteger(reader, context);
          break;
        case "inv":
          inverted = reader.nextBoolean();
          break;
        default:
          // nextName has already consumed the key, so only its value is skipped.
          reader.skipValue();
      }
    }
    reader.endObject();
    return new Mask(maskMode, shapeAnimation, opacityAnimation, inverted);

  }
}
