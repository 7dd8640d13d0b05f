/*
 * Carries the first-seen time into each check and holds the reason string the current check
 * records.
 */
package app.scan.interrupt;

public final class InterceptContext {
    private final long firstSeenTime;
    /**
     * The chain clears this after every check, so a reason never carries over to the next check.
     */
    private String reason;

    public InterceptContext(long firstSeenTime) {
        this.firstSeenTime = firstSeenTime;
    }

    public String getReason() {
        return this.reason;
    }

    public long getFirstSeenTime() {
        return this.firstSeenTime;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }
}
