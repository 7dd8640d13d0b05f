/*
 * Contract for reacting to a toggle change and setting the toggled state directly.
 */
package app.anim;

public interface ToggleHandler {
    boolean handleToggle(boolean toggled);
    void setToggled(boolean toggled);
}
