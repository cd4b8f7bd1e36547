/*
 * Holds a media file and its repeat count in final fields set once by the constructor.
 */
package dgs.kiosks.sdk.utils;

import java.io.File;

public class MediaFile {
    private final File file;
    private final int repeats;

    public File getFile() {
        return file;
    }

    public int getRepeats() {
        return repeats;
    }

    public MediaFile(File file, int repeats) {
        this.file = file;
        this.repeats = repeats;
    }
}
