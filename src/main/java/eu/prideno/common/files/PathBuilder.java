package eu.prideno.common.files;

import java.io.File;
import java.util.UUID;

/**
 * Builds a file path step by step.
 */
public class PathBuilder {
    private File path;

    private PathBuilder(File path) {
        this.path = path;
    }

    public static PathBuilder start(String path) {
        return new PathBuilder(new File(path));
    }

    /**
     * Creates the folders of the path built so far.
     */
    public PathBuilder makeDirs() {
        path.mkdirs();
        return this;
    }

    /**
     * Appends a file name that does not exist yet in the folder, with the given extension.
     */
    public PathBuilder appendUniqueFileName(String extension) {
        String suffix = extension == null || extension.isEmpty() ? "" : "." + extension;
        File file;
        do {
            file = new File(path, UUID.randomUUID() + suffix);
        } while (file.exists());
        path = file;
        return this;
    }

    public File toFile() {
        return path;
    }

    /**
     * @return the text after the last dot of the file name, or an empty string
     */
    public static String getExtension(String fileName) {
        String name = new File(fileName).getName();
        int dot = name.lastIndexOf('.');
        return dot < 0 ? "" : name.substring(dot + 1);
    }
}
