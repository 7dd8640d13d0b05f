/*
 * Contract for handling a key code and returning a boolean result.
 */
package app.anim;

public interface KeyHandler {
    boolean handleKey(int keyCode);
}
