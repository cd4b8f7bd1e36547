/*
 * Lends Jedis connections from one shared pool that is built on first use from RedisConfig's host,
 * port and psk. Each run or get helper borrows a connection, invokes the callback and closes it in
 * try-with-resources, which hands it back to the pool. When host or port is missing, each call
 * throws RedisNotAvailableError.
 */
package eu.prideno.redis;

import eu.prideno.common.logging.Log;

import java.util.function.Consumer;
import java.util.function.Function;

import redis.clients.jedis.Jedis;
import redis.clients.jedis.JedisPool;

public class RedisHelper {


    /**
     * Stays null until a pool can be built, so later calls retry after a missing or failed
     * configuration.
     */
    private static JedisPool defaultJedisPool;


    private static Jedis getRedis() {
        JedisPool pool = checkRedisPool();
        if (pool == null) {
            throw new RedisNotAvailableError();
        }
        return pool.getResource();
    }


    public static void runJedis(Consumer<Jedis> action) {
        try (Jedis jedis = getRedis()) {
            action.accept(jedis);
        }
    }


    public static void runJedis(Consumer<Jedis> action, Consumer<Exception> onError) {
        try (Jedis jedis = getRedis()) {
            action.accept(jedis);
        } catch (Exception ex) {
            // Without a handler the exception propagates unchanged, as in the overload that takes
            // no handler.
            if (onError == null)
                throw ex;
            else
                onError.accept(ex);
        }
    }


    public static <T> T getFromJedis(Function<Jedis, T> action) {
        try (Jedis jedis = getRedis()) {
            return action.apply(jedis);
        }
    }


    public static <T> T getFromJedis(Function<Jedis, T> action, Function<Exception, T> onError) {
        try (Jedis jedis = getRedis()) {
            return action.apply(jedis);
        } catch (Exception ex) {
            if (onError == null)
                throw ex;
            else
                return onError.apply(ex);
        }
    }


    /**
     * Synchronized so concurrent first callers build just one pool.
     */
    private static synchronized JedisPool checkRedisPool() {
        if (defaultJedisPool == null) {
            var config = RedisConfig.get();
            var host = config.getHost();
            if (host == null) return null;
            var port = config.getPort();
            if (port == 0) return null;
            try {
                String psk = config.getPsk();
                // Passes a null user name and the psk as the password.
                defaultJedisPool = new JedisPool(host, port, null, psk);
            } catch (Exception ex) {
                Log.warning(ex);
                throw ex;
            }
        }
        return defaultJedisPool;
    }
}
