/*
 * Settings for the Redis connection and key naming, loaded as a JSON config named "redis" through
 * JsonConfigRepository.
 */
package eu.prideno.redis;

import eu.prideno.config.ConfigFile;
import eu.prideno.config.JsonConfigRepository;

import redis.clients.jedis.HostAndPort;

@ConfigFile("redis")
public class RedisConfig {


    public static enum RedisMode {STAND_ALONE, CLUSTER}

    private HostAndPort[] instances;
    private String host;
    /**
     * RedisHelper treats 0 here, like a null host, as no Redis configured.
     */
    private int port;
    private String psk;
    private RedisMode mode;
    /**
     * First segment of every key built by RedisCacheClient.
     */
    private String systemPrefix;


    public HostAndPort[] getInstances() {
        return instances;
    }

    public String getPsk() {
        return psk;
    }


    public RedisMode getMode() {
        return mode;
    }


    public String getHost() {
        return host;
    }


    public int getPort() {
        return port;
    }


    public String getSystemPrefix() {
        return systemPrefix;
    }


    public static RedisConfig get() {
        return JsonConfigRepository.get(RedisConfig.class);
    }

}
