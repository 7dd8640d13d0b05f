/*
 * Base type for one check. Each check returns a positive code to intercept, or 0 for no intercept,
 * and is tagged with a priority.
 */
package app.scan.interrupt;

public abstract class ScanInterceptor {
    public static final int NO_INTERCEPT = 0;
    /**
     * Matches the code that InstallerInterceptor returns.
     */
    public static final int INTERRUPT_INSTALLER_MODE = 7;

    private final int priority;

    ScanInterceptor(int priority) {
        this.priority = priority;
    }

    public int getPriority() {
        return this.priority;
    }

    public abstract int intercept(String installer, String packageName, boolean isSystem, InterceptContext ctx);
}
