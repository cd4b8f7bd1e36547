/*
 * Both methods move one whole file's text in a single java.nio.file.Files call and keep the
 * original IOException as the cause of the wrapper.
 */
package eu.prideno.common.files;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/**
 * Whole-file text helpers (UTF-8); an I/O failure is thrown unchecked.
 */
public class FileUtils {
    public static String readString(File file) {
        try {
            // Text that is not valid UTF-8 fails here with an IOException, which is thrown on as
            // unchecked.
            return Files.readString(file.toPath(), StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }

    public static void writeString(File file, String text) {
        try {
            // Creates the file, or truncates an existing one, before writing.
            Files.writeString(file.toPath(), text, StandardCharsets.UTF_8);
        } catch (IOException ex) {
            throw new UncheckedIOException(ex);
        }
    }
}
