package app.alert;

/** An alert that says whether the user may dismiss it. */
public abstract class BaseAlert {
    public abstract boolean isDismissible();
}
