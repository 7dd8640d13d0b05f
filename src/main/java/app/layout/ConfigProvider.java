/*
 * Produces a LayoutConfig for an activity together with its LayoutHost.
 */
package app.layout;

public interface ConfigProvider {
    public abstract LayoutConfig config(miuix.appcompat.app.AppCompatActivity appCompatActivity, LayoutHost splitProxy);
}
