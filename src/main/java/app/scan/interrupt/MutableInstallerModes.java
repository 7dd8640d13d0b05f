/*
 * Adds an on/off switch to InstallerModeMap and lets callers add and remove mode entries. It
 * starts enabled, with the two built-in entries.
 */
package app.scan.interrupt;

public class MutableInstallerModes extends InstallerModeMap {
    private boolean enabled = true;

    public void putMode(String packageName, int mode) {
        this.modes.put(packageName, mode);
    }

    public boolean isEnabled() {
        return this.enabled;
    }

    public void removeMode(String packageName) {
        this.modes.remove(packageName);
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
