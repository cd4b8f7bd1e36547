/*
 * Stores sessions in Redis as one string, the session's class name, a space, then the Gson JSON of
 * the session, under a key built from "session" and the id, with an expiry. Reading splits that
 * string, loads the named class and deserializes the JSON into it. Failures to reach Redis are
 * logged and turn into null or no action rather than exceptions.
 */
package eu.prideno.wwwsrv.sessions;

import eu.prideno.common.logging.Log;
import eu.prideno.redis.RedisCacheClient;
import eu.prideno.redis.RedisHelper;

public class RedisSessionCache extends RedisCacheClient implements SessionCache {
    /**
     * Makes a failing read log only once per cache instance, so a down Redis does not flood the
     * log.
     */
    volatile boolean redisErrorReported;

    @Override
    protected String getServiceKey() {
        return "web";
    }

    private String getSessionKey(String sessionId) {
        return getNormKey("session", sessionId);
    }

    @Override
    public BaseSession get(String id, boolean updateTTL) {
        return RedisHelper.getFromJedis(jedis -> {
            String key = getSessionKey(id);
            String sessionString = jedis.get(key);
            if (sessionString == null || sessionString.isEmpty())
                return null;
            // Limit 2 splits only at the first space, so spaces inside the JSON stay in the second
            // part.
            String[] sessionValues = sessionString.split(" ", 2);
            if (sessionValues.length != 2)
                return null;
            String sessionClassName = sessionValues[0];
            String sessionObject = sessionValues[1];
            ClassLoader classLoader = RedisSessionCache.class.getClassLoader();
            try {
                // The class is loaded by this class's loader; a name it cannot find yields null
                // instead of a session.
                Class<BaseSession> sessionClass = (Class<BaseSession>) classLoader.loadClass(sessionClassName);
                BaseSession session = gson.fromJson(sessionObject, sessionClass);
                Log.info("Session restored from Redis");
                return session;
            }
            catch (ClassNotFoundException ex) {
                return null;
            }
        }, (error) -> {
            if (!redisErrorReported) {
                Log.info("Session not preserved. " + error.getMessage());
                redisErrorReported = true;
            }
            return null;
        });
    }

    @Override
    public void put(BaseSession session, int ttlSeconds) {
        String sessionClassName = session.getClass().getName();
        String sessionObject = gson.toJson(session);
        String sessionString = sessionClassName + " " + sessionObject;
        String key = getSessionKey(session.getId());
        RedisHelper.runJedis(jedis -> {
            // setex writes the value and its expiry together, so the entry disappears after
            // ttlSeconds.
            jedis.setex(key, ttlSeconds, sessionString);
            Log.info("Session stored in Redis");
        }, (error) -> {
            Log.info("Redis connection not available. Session was not stored. " + error.getMessage());
        });
    }

    void remove(String id) {
        String key = getSessionKey(id);
        RedisHelper.runJedis(jedis -> {
            jedis.del(key);
            Log.info("Session removed from Redis");
        }, (error) -> {
            Log.info("Redis connection not available. Session was not removed. " + error.getMessage());
        });
    }
}
