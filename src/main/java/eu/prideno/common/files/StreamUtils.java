package eu.prideno.common.files;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * Stream helpers.
 */
public class StreamUtils {
    /**
     * Copies the input to its end into the output; neither is closed.
     */
    public static void copyStream(InputStream in, OutputStream out) throws IOException {
        in.transferTo(out);
    }

    /**
     * Reads UTF-8 text up to the end of the stream or {@code max} bytes.
     */
    public static String readToStringUpTo(InputStream in, int max) throws IOException {
        return readToStringUpTo(in, StandardCharsets.UTF_8, max);
    }

    /**
     * Reads text up to the end of the stream or {@code max} bytes.
     */
    public static String readToStringUpTo(InputStream in, Charset charset, int max) throws IOException {
        return new String(in.readNBytes(max), charset);
    }
}
