/*
 * Callbacks invoked when a view is shown, hidden or reset.
 */
package app.anim;

public interface ViewCallback {
    void onShow();
    void onHide();
    void onReset();
}
