/*
 * Maps installer package names to integer modes, with two built-in entries, and rules on whether a
 * mode for a given package lets an install pass.
 */
package app.scan.interrupt;

import java.util.HashMap;

public class InstallerModeMap {
    /**
     * This map is shared with subclasses, which add and remove entries.
     */
    protected final HashMap modes;

    public InstallerModeMap() {
        this.modes = new HashMap();
        this.modes.put("com.google.android.packageinstaller", 2);
        this.modes.put("com.android.vending", 1);
    }

    /**
     * Returns null for any installer not in the map, including a null name.
     */
    public Integer getMode(String packageName) {
        return (Integer) this.modes.get(packageName);
    }

    /**
     * Mode 4 always returns false. For a system package, only mode 2 returns true. For any other
     * package, every mode except 4 returns true.
     */
    public boolean allowsInterrupt(int mode, boolean isSystem) {
        if (mode == 4) {
            return false;
        }
        if (isSystem && mode != 2) {
            return false;
        }
        return true;
    }
}
