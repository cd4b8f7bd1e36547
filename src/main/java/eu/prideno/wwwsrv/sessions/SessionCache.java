package eu.prideno.wwwsrv.sessions;

/**
 * A store of sessions shared beyond this process.
 */
public interface SessionCache {

    /**
     * @param id The session id.
     * @param updateTTL Whether finding the session renews its time to live.
     * @return The session or <em>null</em> if not stored.
     */
    BaseSession get(String id, boolean updateTTL);

    /**
     * Store the session.
     *
     * @param session The session, with its id.
     * @param ttlSeconds How long it is kept.
     */
    void put(BaseSession session, int ttlSeconds);
}
