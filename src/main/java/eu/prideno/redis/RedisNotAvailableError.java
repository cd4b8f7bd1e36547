/*
 * Unchecked exception RedisHelper throws when no Redis pool can be configured.
 */
package eu.prideno.redis;

public class RedisNotAvailableError extends RuntimeException {

    public RedisNotAvailableError() {
        super("Redis connection is not available");
    }

}
