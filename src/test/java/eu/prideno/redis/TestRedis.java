package eu.prideno.redis;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * Points the Redis configuration at 127.0.0.1:6379 with the key prefix "wwwtest", before the first
 * class reads it.
 */
public class TestRedis {
    public static void configure() throws IOException {
        File file = new File("config/redis.json");
        if (!file.exists()) {
            if (file.getParentFile().mkdirs()) {
                file.getParentFile().deleteOnExit();
            }
            Files.writeString(file.toPath(), "{\"host\": \"127.0.0.1\", \"port\": 6379, \"systemPrefix\": \"wwwtest\"}");
            file.deleteOnExit();
        }
    }
}
