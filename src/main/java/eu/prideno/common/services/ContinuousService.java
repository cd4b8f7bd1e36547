package eu.prideno.common.services;

import eu.prideno.common.logging.Log;

import java.util.HashMap;

/**
 * A background loop: after an initial delay, {@link #execute()} runs again and again with a sleep in
 * between, on a daemon thread of its own, for as long as the program runs.
 */
public abstract class ContinuousService {

    /**
     * The settings a service gives in {@link #setUp(ContinuousServiceSetup)}.
     */
    public static class ContinuousServiceSetup {
        private String name;
        private long initialDelay;
        private long sleepBetweenIterations = 60_000;

        public void setName(String name) {
            this.name = name;
        }

        public void setInitialDelay(long initialDelay) {
            this.initialDelay = initialDelay;
        }

        public void setSleepBetweenIterations(long sleepBetweenIterations) {
            this.sleepBetweenIterations = sleepBetweenIterations;
        }
    }

    private final Object lock = new Object();
    private long nextSleep = -1;

    /**
     * Gives the service's name, initial delay and sleep between iterations.
     */
    protected void setUp(ContinuousServiceSetup setup) {
    }

    /**
     * Hands the service the objects it works with, by class, before the first run.
     */
    protected void provision(HashMap<Class, Object> provisionedObjects) {
    }

    /**
     * One iteration; an exception is logged and the loop goes on.
     */
    protected abstract void execute() throws Exception;

    /**
     * Makes the next sleep last at most {@code millis}.
     */
    protected void expedite(long millis) {
        synchronized (lock) {
            nextSleep = nextSleep < 0 ? millis : Math.min(nextSleep, millis);
            lock.notifyAll();
        }
    }

    /**
     * Provisions the service and starts its thread.
     */
    public void start(HashMap<Class, Object> provisionedObjects) {
        ContinuousServiceSetup setup = new ContinuousServiceSetup();
        setup.setName(getClass().getSimpleName());
        setUp(setup);
        provision(provisionedObjects);
        Thread thread = new Thread(() -> {
            pause(setup.initialDelay);
            while (true) {
                try {
                    execute();
                } catch (Exception ex) {
                    Log.error("Service " + setup.name + " failed", ex);
                }
                pause(setup.sleepBetweenIterations);
            }
        }, setup.name);
        thread.setDaemon(true);
        thread.start();
    }

    private void pause(long millis) {
        long end = System.currentTimeMillis() + millis;
        synchronized (lock) {
            while (true) {
                if (nextSleep >= 0) {
                    end = Math.min(end, System.currentTimeMillis() + nextSleep);
                    nextSleep = -1;
                }
                long left = end - System.currentTimeMillis();
                if (left <= 0) {
                    return;
                }
                try {
                    lock.wait(left);
                } catch (InterruptedException ex) {
                    return;
                }
            }
        }
    }
}
