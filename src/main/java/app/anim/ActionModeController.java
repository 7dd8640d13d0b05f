package app.anim;

import miuix.appcompat.app.x_2;

/**
 * Extends KeyHandler, so every implementation must also handle key codes.
 */
public interface ActionModeController extends KeyHandler {
    public boolean isActive();
    public void attach(x_2 actionBar);
    public void detach();
    public void reset();
    public boolean isVisible();
    public void show();
    public void hide();
    public boolean isExpanded();
    public void detachFrom(x_2 actionBar);
}
