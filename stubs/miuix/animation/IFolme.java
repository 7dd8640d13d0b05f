package miuix.animation;

import android.view.View;

/** Stand-in (see Folme): the styles of one view. */
public class IFolme {
    private final View view;

    IFolme(View view) {
        this.view = view;
    }

    public ITouchStyle touch() {
        return new ITouchStyle(view);
    }

    public IStateStyle state() {
        return new IStateStyle(view);
    }
}
