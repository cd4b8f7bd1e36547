/*
 * Serves static files whose resource path is basePackagePath + packagePath + the request's inner
 * path, opened through JreDebuggableStaticFile with the server's debug source directories. The
 * short constructor uses a one-day max age and non-immutable caching.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.wwwsrv.BaseStaticFileHandler;

import java.io.File;
import java.io.InputStream;
import java.util.List;

public class JreStaticFileHandler extends BaseStaticFileHandler {

    public JreStaticFileHandler(String basePackagePath, String packagePath, String httpContext) {
        this(basePackagePath, packagePath, httpContext, 86400, false);
    }

    private final String basePackagePath;
    private String packagePath;

    public JreStaticFileHandler(String basePackagePath, String packagePath, String httpContext, int maxAgeSeconds, boolean immutable) {
        super(httpContext, maxAgeSeconds, immutable);

        this.basePackagePath = basePackagePath;
        this.packagePath = packagePath;
    }

    @Override
    protected InputStream getStream(String innerPath) {
        // The parts are joined directly, so packagePath needs its trailing slash:
        // "/com/example/www/" + "style/" + "main.css" gives "/com/example/www/style/main.css".
        String path = basePackagePath + packagePath + innerPath;
        // Until webServer is set, a null directory list is passed.
        List<File> sourceDebugDirectories = null;
        if (this.webServer != null) {
            sourceDebugDirectories = this.webServer.getSourceDebugDirectories();
        }
        return JreDebuggableStaticFile.openFileStream(sourceDebugDirectories, path);
    }
}
