package app.layout;

/** The view that hosts a split layout. */
public interface LayoutHost {
}
