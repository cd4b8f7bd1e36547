package eu.prideno.wwwsrv;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilterInputStream;
import java.io.InputStream;

/**
 * A stream whose length is known, with its content encoding and, when read from a file, the file.
 */
public class ReadyInputStream extends FilterInputStream {

    private final long length;
    private final String encoding;
    private final File file;

    /**
     * @param file The file to read.
     * @throws FileNotFoundException If the file can't be opened.
     */
    public ReadyInputStream(File file) throws FileNotFoundException {
        super(new FileInputStream(file));
        this.file = file;
        this.length = file.length();
        this.encoding = null;
    }

    /**
     * @param is The data.
     * @param length The length of the data.
     */
    public ReadyInputStream(InputStream is, long length) {
        this(is, length, null);
    }

    /**
     * @param is The data.
     * @param length The length of the data.
     * @param encoding The content encoding of the data, e.g. "gzip", or <em>null</em>.
     */
    public ReadyInputStream(InputStream is, long length, String encoding) {
        super(is);
        this.file = null;
        this.length = length;
        this.encoding = encoding;
    }

    /**
     * @return The file read or <em>null</em>.
     */
    public File getFile() {
        return file;
    }

    /**
     * @return The length of the data.
     */
    public long getLength() {
        return length;
    }

    /**
     * @return The content encoding or <em>null</em>.
     */
    public String getEncoding() {
        return encoding;
    }
}
