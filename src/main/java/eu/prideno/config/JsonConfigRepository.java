package eu.prideno.config;

import eu.prideno.utils.GsonUtils;

import java.io.File;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Reads configuration classes from {@code config/<name>.json}, once each.
 */
public class JsonConfigRepository {
    private static final ConcurrentHashMap<Class<?>, Object> CACHE = new ConcurrentHashMap<>();

    /**
     * @return the class's configuration read from the file its {@link ConfigFile} names, or an empty
     * instance when the file is missing
     */
    public static <T> T get(Class<T> cls) {
        return cls.cast(CACHE.computeIfAbsent(cls, c -> {
            File file = new File("config/" + c.getAnnotation(ConfigFile.class).value() + ".json");
            try {
                if (file.exists()) {
                    return GsonUtils.fromFile(file, c);
                }
                var constructor = c.getDeclaredConstructor();
                constructor.setAccessible(true);
                return constructor.newInstance();
            } catch (Exception ex) {
                throw new IllegalStateException("Could not read the configuration " + file, ex);
            }
        }));
    }
}
