/*
 * Keeps the process-wide map from session id to live BaseSession and mirrors it in Redis. Lookups
 * check the local map first, then Redis, and copy a session found there into the map. Every access
 * to the map holds the CS lock, while Redis calls run outside it and their failures are logged,
 * not thrown.
 */
package eu.prideno.wwwsrv.sessions;

import eu.prideno.common.logging.Log;
import eu.prideno.wwwsrv.BaseWebServer;

import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

public class Sessions {
    private static final Object CS = new Object();
    private static final HashMap<String, BaseSession> SESSIONS = new HashMap<>();
    private static final RedisSessionCache SESSION_CACHE = new RedisSessionCache();
    /**
     * 16 hours is 57,600 seconds, counted from when the session is stored.
     */
    private static final int SESSION_REDIS_TTL = (int)TimeUnit.HOURS.toSeconds(16);
    static SessionFactory sessionFactory;

    public static BaseSession validateSession(String sessionId, BaseWebServer webServer)
    {
        BaseSession session;
        synchronized (CS)
        { session = SESSIONS.get(sessionId); }
        // Only on a local miss is Redis asked, and a hit is cached locally so later lookups skip
        // Redis.
        if ( session == null ) {
            try {
                session = SESSION_CACHE.get(sessionId, true);
                if (session != null)
                    synchronized (CS) {
                        SESSIONS.put(sessionId, session);
                    }
            } catch (Exception ex) {
                Log.warning("Could not check the session in Redis", ex);
            }
        }
        return session;
    }

    public static void setSessionFactory( SessionFactory sessionFactory )
    { Sessions.sessionFactory = sessionFactory; }

    public static void registerSession(BaseSession session)
    {
        String id = "";
        // Three dash-free UUIDs of 32 hex characters each give a 96-character id.
        for ( int i = 0; i < 3; i++)
            id += UUID.randomUUID().toString().replace("-","");
        // The id must be set before the Redis write, which builds its key from session.getId().
        session.id = id;
        synchronized (CS)
        { SESSIONS.put(id, session);
        }
        try {
            SESSION_CACHE.put(session, SESSION_REDIS_TTL);
        }
        catch (Exception ex) {
            Log.warning("Could not write the session to Redis", ex);
        }
    }

    static void forgetSession(BaseSession session)
    { synchronized (CS)
    { SESSIONS.remove(session.id);
    }
        try {
            SESSION_CACHE.remove(session.id);
        }
        catch (Exception ex) {
            Log.warning("Could not remove the session from Redis", ex);
        }
    }

    public static int getSessionCount()
    {
        synchronized (CS)
        { return SESSIONS.size(); }
    }

    public static void dumpSessions(List<BaseSession> sessions )
    {
        // Copies into the caller's list under the lock, so the caller gets a snapshot it can use
        // without holding CS.
        synchronized (CS)
        { SESSIONS.values().forEach((s) -> {
            sessions.add(s);
        });
        }
    }

}
