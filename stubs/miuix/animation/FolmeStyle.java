package miuix.animation;

/** Stand-in (see Folme): the style type named by the app's imports. */
public interface FolmeStyle {
}
