package eu.prideno.wwwsrv;

import java.io.InputStream;
import java.util.List;

/**
 * Serves a site's files under its context: "pub/..." from the public resources, "compiled-..."
 * bundles from the compiled resources and any other path as a page from the sources ("index.html"
 * for the context itself).
 */
public abstract class BaseDynamicFileHandler extends BaseContextHandler {

    /**
     * @param httpContext The context, e.g. "~/".
     */
    public BaseDynamicFileHandler(String httpContext) {
        super(httpContext);
    }

    /**
     * @param innerPath The path under the public folder.
     * @return The data.
     */
    public abstract InputStream getPubStream(String innerPath);

    /**
     * @param innerPath The path under the sources folder.
     * @return The data.
     */
    public abstract InputStream getSrcStream(String innerPath);

    /**
     * @param innerPath A "compiled-&lt;name&gt;.*" bundle or a path under the compiled folder.
     * @return The data or <em>null</em>.
     */
    public abstract InputStream getCompiledStream(String innerPath);

    /**
     * @param resource The name of a compiled resource.
     * @return The files the resource is built from.
     */
    public abstract List<String> compileList(String resource);

    @Override
    protected void serve(BaseHttpExchange he) throws Exception {
        String innerPath = getInnerPath(he);
        InputStream is;
        if (innerPath.startsWith("pub/")) {
            is = getPubStream(innerPath.substring(4));
        } else if (innerPath.startsWith("compiled-")) {
            is = getCompiledStream(innerPath);
        } else {
            if (innerPath.isEmpty()) {
                innerPath = "index.html";
            }
            try {
                is = getSrcStream(innerPath);
            } catch (RuntimeException ex) {
                throw new ErrorResult(404, "Not Found");
            }
        }
        if (is == null) {
            throw new ErrorResult(404, "Not Found");
        }
        BaseStaticFileHandler.sendStream(he, innerPath, is);
    }
}
