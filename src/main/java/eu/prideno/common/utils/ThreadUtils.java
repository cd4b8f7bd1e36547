package eu.prideno.common.utils;

/**
 * Thread helpers.
 */
public class ThreadUtils {
    /**
     * Sleeps for the given time; an interruption ends the sleep early and keeps the interrupted flag.
     *
     * @param millis the time to sleep in milliseconds
     */
    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
        }
    }
}
