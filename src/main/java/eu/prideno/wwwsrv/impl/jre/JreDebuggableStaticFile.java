package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.StringUtils;
import eu.prideno.common.version.Version;
import eu.prideno.wwwsrv.ReadyInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Loads static files. In design mode they come from debug directories on disk; otherwise they come
 * from the class path, optionally cached.
 */
public class JreDebuggableStaticFile {
    //<editor-fold defaultstate="collapsed" desc="File searching">

    static boolean designModeEnabled = Version.DESIGN_MODE;
    /**
     * When true, class path resources are read once and kept in CACHE. Nothing is ever evicted, so
     * later resource changes are not seen.
     */
    static boolean cacheEnabled = true;

    /**
     * Keyed by path. Every access locks on the map itself.
     */
    static final HashMap<String, byte[]> CACHE = new HashMap<>();

    private static final String LIST_TXT_FILE_NAME = "list.txt";
    private static final String LIST_AUTO_TXT_FILE_NAME = ".list";
    /**
     * Relative to the working directory.
     */
    private static final List<File> SRC_DEFAULT_DIR = Arrays.asList((new File("src")));

    /**
     * Opens a file stream based on path. In design mode the file is first
     * searched in the "src" directory, otherwise it is loaded from the class
     * path.
     *
     * @param path
     * @return null if file not found.
     */
    public static InputStream openFileStream(String path) {
        return openFileStream(SRC_DEFAULT_DIR, path);
    }

    /**
     * Opens a file stream based on path. In design mode the file is first
     * searched in the given debug source directories, otherwise it is loaded
     * from the class path.
     *
     * @param path
     * @return null if file not found.
     */
    public static InputStream openFileStream(List<File> debugSourceDirectories, String path) {
        return openFileStream(debugSourceDirectories, path, false);
    }

    /**
     * softCheck only suppresses the design-mode "not found" warning. The class path fallback below
     * still runs.
     */
    public static InputStream openFileStream(List<File> debugSourceDirectories, String path, boolean softCheck) {
        if (designModeEnabled && debugSourceDirectories != null) {
            for (File debugSourceDirectory : debugSourceDirectories) {
                File designTimeFile = new File(debugSourceDirectory, path);
                // Keeps the resolved file inside the debug directory. A path whose ".." leaves it
                // is skipped.
                if (isInside(debugSourceDirectory, designTimeFile) && designTimeFile.exists()) {
                    try {
                        return new ReadyInputStream(designTimeFile);
                    } catch (FileNotFoundException ex) {
                        // An unopenable file does not stop the search; the next directory is
                        // tried.
                        Log.warning("Server in design mode could not open the source file \""
                                + designTimeFile.getPath() + "\" for path \"" + path + "\". " + ex.getMessage());
                    }

                }
            }
            if (!softCheck) {
                Log.warning("Server in design mode could not find the source file for path \""
                        + path + "\"");
            }
        }

        if (cacheEnabled) {
            byte[] data;
            // Lookup and store are separate locked steps, so concurrent misses may each read the
            // resource. The last put wins.
            synchronized (CACHE) {
                data = CACHE.get(path);
            }
            if (data == null) {
                try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        InputStream ris = JreDebuggableStaticFile.class.getResourceAsStream(path)) {
                    // A missing resource is not cached, so it is looked up again on every call.
                    if (ris == null) {
                        return null;
                    }
                    StreamUtils.copyStream(ris, baos);
                    baos.flush();
                    data = baos.toByteArray();
                } catch (IOException ex) {
                    Log.warning("File could not be opened: " + path + " " + ex.getMessage());
                    return null;
                }
                synchronized (CACHE) {
                    CACHE.put(path, data);
                }
            }
            // Each call gets its own stream over the shared cached array.
            return new ReadyInputStream(new ByteArrayInputStream(data), data.length);
        } else {
            // May return null when the resource is absent.
            return JreDebuggableStaticFile.class.getResourceAsStream(path);
        }
    }

    private static final Object FILE_LISTS_CS = new Object();

    /**
     * Last generated listing per path, used to decide whether ".list" must be rewritten. Keys
     * ignore case.
     */
    private static final Map<String, List<String>> FILE_AUTO_LISTS = Collections.synchronizedMap(new TreeMap<>(String::compareToIgnoreCase));

    /**
     * Contents of each "list.txt", loaded once per path and never reloaded while the process runs.
     */
    private static final Map<String, List<String>> FILE_LISTS = Collections.synchronizedMap(new TreeMap<>(String::compareToIgnoreCase));

    /**
     * Lists the files under the given path. In design mode the directory is
     * searched on disk: the entries of its "list.txt" file come first, followed
     * by the remaining files, excluding "list.txt" and ".list". The result is
     * saved to a hidden ".list" file. Otherwise the ".list" file is read from
     * the resources.
     *
     * @param debugSourceDirectories
     * @param list
     * @param path
     * @return true if the ".list" file was regenerated.
     */
    public static boolean listFiles(List<File> debugSourceDirectories, List<String> list, String path) {
        // The first debug directory that contains the path decides the result; later ones are not
        // merged.
        if (designModeEnabled) {//search on disk
            for (File sourceDebugDir : debugSourceDirectories) {
                File designTimeDir = new File(sourceDebugDir, path);
                // Ignores case, so a file already named in "list.txt" with different case is not
                // listed twice.
                TreeSet<String> usedSet = new TreeSet<>(String::compareToIgnoreCase);

                if (isInside(sourceDebugDir, designTimeDir) && designTimeDir.exists() && designTimeDir.isDirectory()) {
                    List<String> definedList = FILE_LISTS.get(path);
                    if (definedList == null) {
                        synchronized (FILE_LISTS_CS) {
                            File listFile = new File(designTimeDir, LIST_TXT_FILE_NAME);
                            definedList = new ArrayList<>();
                            if (listFile.exists()) {
                                try {
                                    final List<String> listToFill = definedList;
                                    Files.readAllLines(listFile.toPath()).forEach(line -> {
                                        line = line.trim();
                                        if (!line.isEmpty()) {
                                            listToFill.add(line);
                                        }
                                    });
                                } catch (IOException ex) {
                                    Log.error("Error while loading the file list " + listFile, ex);
                                }
                            }
                            FILE_LISTS.put(path, definedList);
                        }
                    }
                    // Entries from "list.txt" come first, in their file order, before the files
                    // found on disk.
                    list.addAll(definedList);
                    usedSet.addAll(definedList);
                    list(designTimeDir, list, usedSet, "");

                    List<String> oldList = FILE_AUTO_LISTS.get(path);

                    // ".list" is rewritten only when the listing differs from the last one in this
                    // process, so the first call always writes it.
                    if (oldList == null || !oldList.equals(list)) {
                        ArrayList<String> newList = new ArrayList<>();
                        newList.addAll(list);
                        FILE_AUTO_LISTS.put(path, newList);

                        File autoListFile = new File(designTimeDir, LIST_AUTO_TXT_FILE_NAME);
                        synchronized (FILE_LISTS_CS) {
                            try {
                                Files.write(autoListFile.toPath(), list);
                                // Marks the file hidden through the DOS attribute view.
                                Files.setAttribute(autoListFile.toPath(), "dos:hidden", true);
                            } catch (IOException | UnsupportedOperationException ex) {
                                Log.error("Error while saving the file list " + autoListFile, ex);
                            }
                        }
                        return true;
                    } else {
                        return false;
                    }
                }
            }
        }
        //search in files or autolist from jar
        path = StringUtils.ensureEndsWith(path, "/")
                + LIST_AUTO_TXT_FILE_NAME;

        // In design mode this point is reached only when no debug directory held the path.
        // softCheck is false, so a missing ".list" logs a warning.
        InputStream stream = openFileStream(debugSourceDirectories, path);
        if (stream != null) {
            try {
                try {
                    // Reads at most 0x10000 (65536) characters. It splits on LF or CR LF, so a ".list"
                    // saved by Files.write on any system reads the same.
                    list.addAll(Arrays.asList(StreamUtils.readToStringUpTo(stream, 0x10000).split("\r?\n")));
                } finally {
                    stream.close();
                }
            } catch (IOException ex) {
                Log.error("Error while reading the file list " + path, ex);
            }
        }
        return false;
    }

    private static boolean isInside(File baseDir, File file) {
        // Both sides are absolute and normalized. Path.startsWith compares whole name elements, so
        // "src2/x" is not inside "src".
        Path base = new File(baseDir, ".").toPath().toAbsolutePath().normalize();
        return file.toPath().toAbsolutePath().normalize().startsWith(base);
    }

    /**
     * Recursive. Names are relative with "/" separators, e.g. "app/AppDiv.js". "list.txt" and
     * ".list" are skipped at every level. The order follows File.listFiles and is not sorted.
     */
    private static void list(File dir, List<String> list, Set<String> used, String rel) {
        for (File file : dir.listFiles()) {
            if (file.isFile() && !file.getName().equals(LIST_TXT_FILE_NAME) && !file.getName().equals(LIST_AUTO_TXT_FILE_NAME)) {
                String name = rel + file.getName();
                if (!used.contains(name)) {
                    list.add(name);
                }
            } else if (file.isDirectory()) {
                list(file, list, used, rel + file.getName() + "/");
            }
        }
    }

    //</editor-fold>
}
