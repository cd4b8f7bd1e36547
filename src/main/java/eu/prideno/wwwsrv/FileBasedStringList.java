package eu.prideno.wwwsrv;

import eu.prideno.common.files.StringList;

import java.io.File;
import java.io.IOException;

/**
 * A {@link StringList} loaded from a file that it remembers.
 */
public class FileBasedStringList extends StringList {

    private final File file;

    /**
     * @param file The file to load.
     * @throws IOException If reading fails.
     */
    public FileBasedStringList(File file) throws IOException {
        this.file = file;
        loadFromFile(file.getPath());
    }

    /**
     * @return The file the lines came from.
     */
    public File getFile() {
        return file;
    }
}
