/*
 * Abstract alert type whose isDismissible override always returns true; subclasses supply
 * everything else.
 */
package app.alert;

public abstract class DismissibleAlert extends BaseAlert  {

    @Override
    public boolean isDismissible() {
        return true;
    }
}
