package eu.prideno.wwwsrv;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLConnection;

/**
 * Serves the files under its context with a "Cache-Control: max-age" header; the content type
 * follows the file's extension.
 */
public abstract class BaseStaticFileHandler extends BaseContextHandler {

    private final int maxAgeSeconds;
    private final boolean immutable;

    /**
     * @param httpContext The context, e.g. "~/gfx/".
     * @param maxAgeSeconds How long clients may cache the files.
     * @param immutable Whether the files are marked as never changing.
     */
    public BaseStaticFileHandler(String httpContext, int maxAgeSeconds, boolean immutable) {
        super(httpContext);
        this.maxAgeSeconds = maxAgeSeconds;
        this.immutable = immutable;
    }

    /**
     * @param innerPath The path under the context.
     * @return The file's data or <em>null</em> if not found.
     */
    protected abstract InputStream getStream(String innerPath);

    @Override
    protected void serve(BaseHttpExchange he) throws Exception {
        String innerPath = getInnerPath(he);
        InputStream is = getStream(innerPath);
        if (is == null) {
            throw new ErrorResult(404, "Not Found");
        }
        he.getResponseHeaders().put("Cache-Control", "max-age=" + maxAgeSeconds + (immutable ? ", immutable" : ""));
        sendStream(he, innerPath, is);
    }

    /**
     * Send a file's data with the content type of its name and closes the stream. The content
     * encoding and length of a {@link ReadyInputStream} are sent; other streams are read first.
     */
    static void sendStream(BaseHttpExchange he, String name, InputStream is) throws IOException {
        try (InputStream in = is) {
            long length;
            if (in instanceof ReadyInputStream ready) {
                length = ready.getLength();
                if (ready.getEncoding() != null) {
                    he.getResponseHeaders().put("Content-Encoding", ready.getEncoding());
                }
            } else {
                byte[] data = in.readAllBytes();
                length = data.length;
                is = new ByteArrayInputStream(data);
            }
            String contentType = URLConnection.guessContentTypeFromName(name);
            he.sendResponse(200, "OK", contentType == null ? "application/octet-stream" : contentType, length, is, false);
        }
    }
}
