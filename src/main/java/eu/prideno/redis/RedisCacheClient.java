/*
 * Base class for services that cache JSON copies of objects in Redis with an expiry. Subclasses
 * supply a service key, and every key is built by joining the configured system prefix, that
 * service key and further parts with dots. Writes serialize the entity with Gson and store it with
 * SETEX. Reads deserialize it back into the requested class. Every Redis call goes through
 * RedisHelper, which lends one pooled connection per call.
 */
package eu.prideno.redis;

import com.google.gson.Gson;

import java.lang.reflect.ParameterizedType;
import java.util.List;
import java.util.function.Supplier;

public abstract class RedisCacheClient {

    protected static final Gson gson = new Gson();
    protected final RedisConfig redisConfig = RedisConfig.get();

    protected abstract String getServiceKey();


    /**
     * The key uses the entity's runtime class simple name, so a later read must pass a class with
     * that same simple name to find it.
     */
    public void storeEntity(Object id, Object entity, int ttlSeconds) {
        String key = getEntityKey(entity.getClass().getSimpleName(), id);
        String entityString = gson.toJson(entity);
        RedisHelper.runJedis((jedis) -> jedis.setex(key, ttlSeconds, entityString));
    }


    public <T> T getOrStoreEntity(Object id, int ttlSeconds, Supplier<T> onCreate) {
        // The lookup class is read from the first generic interface of the supplier's class, which
        // must be a parameterized type for the cast to succeed; on a miss the supplier's value is
        // stored, then returned.
        T entity = getEntity(id, (Class<T>) ((ParameterizedType) onCreate.getClass().getGenericInterfaces()[0]).getActualTypeArguments()[0]);
        if (entity != null) return entity;
        entity = onCreate.get();
        storeEntity(id, entity, ttlSeconds);
        return entity;
    }


    public <T> T getEntity(Object id, Class<T> entityClass) {
        return getEntity(id, entityClass, -1);
    }


    public <T> T getEntity(Object id, Class<T> entityClass, int resetTtlSeconds) {
        String key = getEntityKey(entityClass.getSimpleName(), id);
        return RedisHelper.getFromJedis((jedis) -> {
            var entityString = jedis.get(key);
            if (entityString == null) {
                return null;
            }
            // A negative value, as passed by the two-argument overload, leaves the expiry alone;
            // zero or more resets it only on a hit.
            if (resetTtlSeconds >= 0)
                jedis.expire(key, resetTtlSeconds);
            return gson.fromJson(entityString, entityClass);
        });
    }


    public long getServerTime() throws NumberFormatException {
        // TIME returns seconds and microseconds; combined into milliseconds
        return RedisHelper.getFromJedis((jedis) -> {
            List<String> time = jedis.time();
            // For a reply of "12" seconds and "345678" microseconds this gives 12000 + 345 = 12345
            // ms.
            return Long.parseLong(time.get(0)) * 1000L + Long.parseLong(time.get(1)) / 1000;
        });
    }


    protected String key(String... elements) {
        return String.join(".", elements);
    }


    protected String getEntityKey(String entityType, Object id) {
        // With prefix "sys", service "orders", type "Order" and id 42 this gives
        // "sys.orders.entity.Order.42".
        return key(redisConfig.getSystemPrefix(), getServiceKey(), "entity", entityType, id.toString());
    }


    protected String getNormKey(String objectType, Object id) {
        return key(redisConfig.getSystemPrefix(), getServiceKey(), objectType, id.toString());
    }

}
