package eu.prideno.redis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.reflect.Field;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.Supplier;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import redis.clients.jedis.JedisPool;

class RedisCacheClientTest {

    static class Item {
        String name;
        int count;
    }

    /**
     * Only the service key is given here; the tests address stored items through getEntityKey with
     * the type name "Item" and the id.
     */
    static class ItemCache extends RedisCacheClient {
        @Override
        protected String getServiceKey() {
            return "items";
        }
    }

    /**
     * Has to run before the first cache or RedisHelper use, so that the configuration file exists
     * when it is first read.
     */
    @BeforeAll
    static void configure() throws Exception {
        TestRedis.configure();
    }

    @Test
    void storesAndReadsEntitiesWithTheirTtl() {
        ItemCache cache = new ItemCache();
        Item item = new Item();
        item.name = "coin";
        item.count = 3;
        cache.storeEntity(42, item, 60);
        assertEquals("coin", cache.getEntity(42, Item.class).name);
        // The third argument 5 is expected to cut the key's expiry from 60 to 5 seconds, which the
        // ttl check below verifies (0 < ttl <= 5). The string id "42" must reach the same key as
        // the int 42.
        assertEquals(3, cache.getEntity("42", Item.class, 5).count);
        long ttl = RedisHelper.getFromJedis(jedis -> jedis.ttl(cache.getEntityKey("Item", 42)));
        assertTrue(ttl > 0 && ttl <= 5, "ttl " + ttl);
        assertNull(cache.getEntity(43, Item.class));
        // The Redis server clock, in milliseconds, must be within 5 seconds of the local clock.
        assertTrue(Math.abs(cache.getServerTime() - System.currentTimeMillis()) < 5000);
    }

    @Test
    void getOrStoreEntityRunsTheSupplierOnlyOnAMiss() {
        ItemCache cache = new ItemCache();
        // Deleting the key first makes the first call a miss even if an earlier run left C3 stored
        // for its 60 seconds.
        RedisHelper.runJedis(jedis -> jedis.del(cache.getEntityKey("Item", "C3")));
        AtomicInteger runs = new AtomicInteger();
        Supplier<Item> supplier = new Supplier<Item>() {
            public Item get() {
                Item item = new Item();
                item.name = "run " + runs.incrementAndGet();
                return item;
            }
        };
        // The first call misses and stores "run 1"; the second must hit the cache, so the supplier
        // runs once and the counter stays at 1.
        assertEquals("run 1", cache.getOrStoreEntity("C3", 60, supplier).name);
        assertEquals("run 1", cache.getOrStoreEntity("C3", 60, supplier).name);
        assertEquals(1, runs.get());
    }

    @Test
    void reportsAnUnreachableServerThroughTheErrorPath() throws Exception {
        // Swaps the private static pool by reflection for one aimed at port 18199, and restores it
        // in finally so later tests get the real pool back.
        Field pool = RedisHelper.class.getDeclaredField("defaultJedisPool");
        pool.setAccessible(true);
        Object saved = pool.get(null);
        pool.set(null, new JedisPool("127.0.0.1", 18199));
        try {
            // The failed connection must be routed to the second lambda, whose result getFromJedis
            // returns instead of throwing.
            assertEquals("down", RedisHelper.getFromJedis(jedis -> "up", error -> "down"));
        } finally {
            pool.set(null, saved);
        }
    }
}
