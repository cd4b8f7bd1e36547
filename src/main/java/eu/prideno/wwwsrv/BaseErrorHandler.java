package eu.prideno.wwwsrv;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Answers an error with the page "&lt;code&gt;.html" of the error pages, or with the code and
 * status as text when there is no such page.
 */
public abstract class BaseErrorHandler implements ErrorHandlerIntf {

    /**
     * @param innerPath The path under the error pages folder.
     * @return The data or <em>null</em> if not found.
     */
    protected abstract InputStream getErrStream(String innerPath);

    /**
     * @param innerPath The path under the sources folder.
     * @return The data or <em>null</em> if not found.
     */
    public abstract InputStream getSrcStream(String innerPath);

    /**
     * @param innerPath The path of a public resource of the error pages.
     * @return The data or <em>null</em> if not found.
     */
    public abstract InputStream getPubStream(String innerPath);

    /**
     * @param resource The name of a compiled resource.
     * @return The files the resource is built from.
     */
    public abstract List<String> compileList(String resource);

    @Override
    public void setServer(BaseWebServer server) {
    }

    @Override
    public void handle(BaseHttpExchange he, Exception ex, int code, String status) throws IOException {
        try (InputStream is = getErrStream(code + ".html")) {
            if (is != null) {
                he.sendResponse(code, status, "text/html", new String(is.readAllBytes(), StandardCharsets.UTF_8));
            } else {
                he.sendResponse(code, status, "text/plain", code + " " + status);
            }
        }
    }
}
