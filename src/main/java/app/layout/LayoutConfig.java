/*
 * Mutable layout options whose defaults are disabled, one to six columns, animation on and not
 * collapsed.
 */
package app.layout;

public class LayoutConfig {
    public boolean animate;
    public boolean collapsed;
    public boolean enabled;
    public int maxColumns;
    public int minColumns;

    public LayoutConfig() {
        this.enabled = false;
        this.minColumns = 1;
        this.maxColumns = 6;
        this.animate = true;
        this.collapsed = false;
    }
}
