/*
 * Reads a name, a numeric mode id and a hidden flag from the current object into a MergePaths,
 * skipping any other key. Like the star parser, it works inside an object the caller has already
 * opened.
 */
package animation.parser;

import animation.json.JsonReader;
import animation.model.MergePaths;

import java.io.EOFException;

abstract class MaskPropertiesParser {
  private static final JsonReader.Options PROPERTY_NAMES
      = JsonReader.Options.of("nm", "mm", "hd");

  static MergePaths parseMaskProperties(JsonReader reader) throws EOFException {

    // Absent keys leave name and mode null and hidden false.
    String name = null;
    MergePaths.MergePathsMode mode = null;
    boolean hidden = false;

    while (reader.hasNext()) {
      int i = reader.selectName(PROPERTY_NAMES);
      switch (i) {
        case 0:
          name = reader.nextString();
          break;
        case 1:
          mode = MergePaths.MergePathsMode.fromId(reader.nextInt());
          break;
        case 2:
          hidden = reader.nextBoolean();
          break;
        default:
          reader.skipName();
          reader.skipValue();
      }
    }

    return new MergePaths(name, mode, hidden);
  }
}
