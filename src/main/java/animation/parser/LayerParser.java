/*
 * Reads the properties of one star shape into local slots and builds a Star from them. Each key is
 * matched against PROPERTY_NAMES and dispatched by its index, and unknown keys are skipped. The
 * method neither opens nor closes an object, so the caller must have entered the object first and
 * must close it afterwards.
 */
package animation.parser;

import java.io.EOFException;

import animation.core.ParseContext;
import animation.value.AnimatableFloatValue;
import animation.value.AnimatablePathValue;
import animation.model.Star;
import animation.json.JsonReader;

abstract class LayerParser {

  /**
   * Order matters: each switch case below uses a key's position in this list, so "or" is 5 for
   * outer radius and "ir" is 7 for inner radius. Reordering the list silently remaps the fields.
   */
  private static final JsonReader.Options PROPERTY_NAMES
      = JsonReader.Options.of(
            "nm", "sy", "pt", "p", "r", "or", "os", "ir", "is", "hd");

  static Star parseLayer(JsonReader reader, ParseContext context) throws EOFException {

    // Any key absent from the JSON leaves its slot null, or hidden false, and that value goes to
    // the Star unchanged.
    String name = null;
    Star.StarType type = null;
    AnimatableFloatValue points = null;
    AnimatablePathValue position = null;
    AnimatableFloatValue rotation = null;
    AnimatableFloatValue innerRadius = null;
    AnimatableFloatValue outerRadius = null;
    AnimatableFloatValue innerRoundedness = null;
    AnimatableFloatValue outerRoundedness = null;
    boolean hidden = false;

    while (reader.hasNext()) {

      switch (reader.selectName(PROPERTY_NAMES)) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          type = Star.StarType.fromId(reader.nextInt());
          break;
        case 2:
          points = AnimatableValueParser.parseFloat(reader, context, false);
          break;
        case 3:
          position = AnimatablePathValueParser.parse(reader, context);
          break;
        case 4:
          rotation = AnimatableValueParser.parseFloat(reader, context, false);
          break;
        case 5:
          // The radii use the two-argument parseFloat overload, while the other float properties
          // pass false explicitly.
          outerRadius = AnimatableValueParser.parseFloat(reader, context);
          break;
        case 6:
          outerRoundedness = AnimatableValueParser.parseFloat(reader, context, false);
          break;
        case 7:
          innerRadius = AnimatableValueParser.parseFloat(reader, context);
          break;
        case 8:
          innerRoundedness = AnimatableValueParser.parseFloat(reader, context, false);
          break;
        case 9:
          hidden = reader.nextBoolean();
          break;
        default:
          // When selectName finds no match, the code skips the name and then its value, which
          // leaves the reader on the next key.
          reader.skipName();
          reader.skipValue();

      }
    }
    return new Star(name, type, points, position, rotation, innerRadius,
        outerRadius, innerRoundedness, outerRoundedness, hidden);
  }

}
