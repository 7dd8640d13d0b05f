/*
 * Contract for a controller that attaches to and detaches from an ActionBar, shows, hides and
 * resets itself, reports whether it is expanded, and handles key codes through KeyHandler.
 */
package app.anim;

import androidx.appcompat.app.ActionBar;

public interface ActionModeController extends KeyHandler {
    public boolean isActive();
    public void attach(ActionBar actionBar);
    public void detach();
    public void reset();
    public boolean isVisible();
    public void show();
    public void hide();
    public boolean isExpanded();
    public void detachFrom(ActionBar actionBar);
}
