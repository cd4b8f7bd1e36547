/*
 * Resolves error pages and source files for error responses from the class path under
 * basePackagePath. Public requests are read from the "errors" folder. Lookups use
 * getResourceAsStream directly, with no design-mode search or cache, and return null when the
 * resource is absent. Only compileList goes through JreDebuggableStaticFile.listFiles.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.utils.StringUtils;
import eu.prideno.wwwsrv.BaseErrorHandler;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class JreErrorHandler extends BaseErrorHandler {

    String basePackagePath, srcPath = "src",
            compiledPath = "compile",
            errPath = "errors";

    /**
     * The only debug directory given to listFiles is "src", relative to the working directory; it
     * is searched when design mode is on.
     */
    private final List<File> srcDebugDirs = Arrays.asList((new File("src")));

    public JreErrorHandler(String basePackagePath) {
        this.basePackagePath = basePackagePath;
    }

    @Override
    protected InputStream getErrStream(String innerPath) {
        innerPath = StringUtils.ensureStartsWith(innerPath, "/");
        return getClass().getResourceAsStream(basePackagePath + errPath + innerPath);
    }

    @Override
    public InputStream getSrcStream(String innerPath) {
        innerPath = StringUtils.ensureStartsWith(innerPath, "/");
        return getClass().getResourceAsStream(basePackagePath + srcPath + innerPath);
    }

    @Override
    public InputStream getPubStream(String innerPath) {
        // Public and error requests resolve to the same "errors" folder.
        return getErrStream(innerPath);
    }

    @Override
    public List<String> compileList(String resource) {
        ArrayList<String> list = new ArrayList<>();
        resource = StringUtils.ensureStartsWith(resource, "/");
        String path = basePackagePath + compiledPath + resource;
        JreDebuggableStaticFile.listFiles(srcDebugDirs, list, path);
        return list;
    }
}
