/*
 * Checks that ContinuousService runs execute repeatedly and that expedite overrides the configured
 * pause. The pause between runs is 60 seconds, yet three runs must finish within 5 seconds. That
 * needs expedite(20), called inside execute, to bring each next run forward.
 */
package eu.prideno.common.services;

import org.junit.jupiter.api.Test;

import java.util.HashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class ContinuousServiceTest {

    @Test
    void executesRepeatedlyAndExpediteBringsTheNextRunForward() throws Exception {
        CountDownLatch runs = new CountDownLatch(3);
        ContinuousService service = new ContinuousService() {
            @Override
            protected void setUp(ContinuousServiceSetup setup) {
                setup.setName("test-service");
                setup.setInitialDelay(10);
                setup.setSleepBetweenIterations(60_000);
            }

            @Override
            protected void execute() {
                runs.countDown();
                expedite(20);
            }
        };
        long start = System.currentTimeMillis();
        service.start(new HashMap<>());
        // await returns false if three runs have not counted down within 5 seconds.
        assertTrue(runs.await(5, TimeUnit.SECONDS));
        assertTrue(System.currentTimeMillis() - start < 5000);
    }
}
