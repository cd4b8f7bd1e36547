/*
 * Caches a supplier's result and fetches a fresh one once it is older than the timeout or after
 * invalidate. Both methods are synchronized, so the supplier runs for one caller at a time.
 */
package eu.prideno.utils;

public class LazyWithTimeout<T> {

    private final int timeoutMs;
    private final RuntimeSupplier<T> supplier;
    private long lastSupplied;
    private T item;

    public LazyWithTimeout(int timeoutMs, RuntimeSupplier<T> supplier) {
        this.timeoutMs = timeoutMs;
        this.supplier = supplier;
    }


    public synchronized T get() {
        // With timeoutMs 1000 and a fetch at 5000 ms, calls reuse the item through 6000 and
        // refetch at 6001; a null result is never kept, so the supplier runs again on each call.
        if (item == null || lastSupplied + timeoutMs < System.currentTimeMillis()) {
            try {
                item = supplier.get();
            } catch (Exception ex) {
                // A failed fetch clears the item, so the next call retries.
                item = null;
                throw new RuntimeException("Error while executing lazy supplier", ex);
            }
            lastSupplied = System.currentTimeMillis();
        }
        return item;
    }


    public synchronized void invalidate() {
        // Forces a refetch on the next get.
        lastSupplied = 0;
    }
}
