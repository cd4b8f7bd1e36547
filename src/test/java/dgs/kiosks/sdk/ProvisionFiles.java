/*
 * Lets a test change provisioning files and have them put back. remember records a file's bytes,
 * or its absence, and its topmost missing parent directory; put and override write through
 * remember. close restores every file in the order remembered, deletes the new directory trees and
 * resets KioskCommonConfig, so cached values don't outlive the test.
 */
package dgs.kiosks.sdk;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

/**
 * Provisioning files written by a test: on close each remembered file gets its former content back
 * (or is deleted) and the directories that did not exist are removed.
 */
public class ProvisionFiles implements AutoCloseable {
    private final Map<File, byte[]> before = new LinkedHashMap<>();
    private final List<File> newDirs = new ArrayList<>();

    public File remember(File file) throws IOException {
        // Only the first call counts, so the saved content is the one from before the test's first
        // change.
        if (before.containsKey(file)) return file;
        File top = null;
        // Climbs from the parent while directories are missing, so top ends as the highest missing
        // one: for a/b/c/f with only a existing, top is a/b.
        for (File dir = file.getAbsoluteFile().getParentFile(); dir != null && !dir.exists(); dir = dir.getParentFile()) top = dir;
        if (top != null && !newDirs.contains(top)) newDirs.add(top);
        before.put(file, file.exists() ? Files.readAllBytes(file.toPath()) : null);
        return file;
    }

    public void put(File file, String value) throws IOException {
        // remember runs before mkdirs; otherwise the directories just made would not be seen as
        // new.
        remember(file).getParentFile().mkdirs();
        Files.writeString(file.toPath(), value);
    }

    public void override(String name, String value) throws IOException {
        put(new File(KioskCommonFiles.LOCAL_OVERRIDE_PACK_DIR, name), value);
    }

    @Override
    public void close() throws IOException {
        for (Map.Entry<File, byte[]> e : before.entrySet()) {
            if (e.getValue() == null) Files.deleteIfExists(e.getKey().toPath());
            else Files.write(e.getKey().toPath(), e.getValue());
        }
        for (File dir : newDirs) {
            if (!dir.exists()) continue;
            try (Stream<java.nio.file.Path> paths = Files.walk(dir.toPath())) {
                // Reverse path order puts children before their parent, so each directory is empty
                // when it is deleted.
                paths.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
            }
        }
        KioskCommonConfig.reset();
    }
}
