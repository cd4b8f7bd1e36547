package eu.prideno.wwwsrv;

import java.util.Map;

/**
 * A session whose values are kept in a permanent storage.
 */
public interface PersistentSession {

    /**
     * @param key The name of the value.
     * @return The value or <em>null</em> if not stored.
     */
    String getPersistent(String key);

    /**
     * @return The stored values by name.
     */
    Map<String, String> getPersistentValues();
}
