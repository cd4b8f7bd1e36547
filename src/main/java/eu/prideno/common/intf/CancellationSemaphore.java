package eu.prideno.common.intf;

/**
 * Tells a long-running operation that it should stop: because it was cancelled, or because its
 * time ran out. The timeout counts from construction.
 */
public class CancellationSemaphore {
    private final long deadline;
    private volatile boolean cancelled;

    public CancellationSemaphore(long timeoutMillis) {
        this.deadline = System.currentTimeMillis() + timeoutMillis;
    }

    public void cancel() {
        cancelled = true;
    }

    /**
     * @return true when cancelled or timed out
     */
    public boolean isCancelled() {
        return cancelled || isTimedOut();
    }

    public boolean isTimedOut() {
        return System.currentTimeMillis() >= deadline;
    }
}
