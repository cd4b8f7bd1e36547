/*
 * Serves a web context's public, source and compiled resources as streams. Each path is built from
 * a base package path plus a folder name, and the lookup goes through
 * JreDebuggableStaticFile.openFileStream. An inner path starting with "compiled-" yields a bundle
 * instead: compileList names the files under the matching compile folder, getCompiledFile reads
 * each one back through getCompiledStream, joins them and gzips the text. The gzipped bytes are
 * kept in compiledResources and reused, and the lock cs lets only one thread build a missing
 * bundle at a time.
 */
package eu.prideno.wwwsrv.impl.jre;

import eu.prideno.common.files.StreamUtils;
import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.StringUtils;
import eu.prideno.wwwsrv.BaseDynamicFileHandler;
import eu.prideno.wwwsrv.ErrorResult;
import eu.prideno.wwwsrv.ReadyInputStream;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Supplier;
import java.util.zip.GZIPOutputStream;

public class JreDynamicFileHandler extends BaseDynamicFileHandler {

    /**
     * Folder names are appended to the base path with no separator, so the base path needs a
     * trailing "/" to give paths like "/web/pub/app.css".
     */
    String basePublicPackagePath, baseSrcPackagePath,
            srcPath = "src",
            compiledPath = "compile",
            pubPath = "pub";
    List<File> debugSourceDirectories;

    public JreDynamicFileHandler(List<File> debugSourceDirectories, String basePackagePath, String httpContext) {
        super(httpContext);
        basePublicPackagePath = basePackagePath;
        baseSrcPackagePath = basePackagePath;

        this.debugSourceDirectories = debugSourceDirectories;
    }

    public JreDynamicFileHandler(List<File> debugSourceDirectories, String basePublicPackagePath,
            String baseSrcPackagePath, String httpContext) {
        super(httpContext);
        this.basePublicPackagePath = basePublicPackagePath;
        this.baseSrcPackagePath = baseSrcPackagePath;

        this.debugSourceDirectories = debugSourceDirectories;
    }

    @Override
    public InputStream getPubStream(String innerPath) {
        innerPath = StringUtils.ensureStartsWith(innerPath, "/");

        String path = basePublicPackagePath + pubPath + innerPath;
        InputStream is = JreDebuggableStaticFile.openFileStream(debugSourceDirectories, path);
        // A missing public file becomes a 404 ErrorResult, while missing source and compiled files
        // below raise a plain RuntimeException.
        if (is == null) {
            throw new ErrorResult(404, "Public resource '" + pubPath + innerPath + "' not found.");
        }
        return is;
    }

    @Override
    public InputStream getSrcStream(String innerPath) {
        innerPath = StringUtils.ensureStartsWith(innerPath, "/");

        String path = baseSrcPackagePath + srcPath + innerPath;
        InputStream is = JreDebuggableStaticFile.openFileStream(debugSourceDirectories, path);
        if (is == null) {
            throw new RuntimeException("Private resource '" + srcPath + innerPath + "' not found.");
        }
        return is;
    }

    @Override
    public InputStream getCompiledStream(String innerPath) {
        String prefix = "compiled-";
        if (innerPath.startsWith(prefix)) {
            // For "compiled-js.min.js" the text after the prefix is cut at its first dot, giving
            // the bundle key "js". The key is matched case-insensitively in compiledResources.
            String resource = innerPath.substring(prefix.length())
                    .split("\\.", 2)[0];
            return getCompiledResource(() -> readyStream(compiledResources.get(resource)), () -> {
                return getCompiledFile(resource);
            });
        }

        innerPath = StringUtils.ensureStartsWith(innerPath, "/");

        String path = basePublicPackagePath + compiledPath + innerPath;
        InputStream is = JreDebuggableStaticFile.openFileStream(debugSourceDirectories, path);
        if (is == null) {
            // A missing source map is only logged and returns null, so an absent .map file is not
            // treated as an error.
            if (innerPath.endsWith(".map")) {
                Log.info("Requested map file \"" + innerPath + "\" not found.");
                return null;
            }
            throw new RuntimeException("Private resource '" + compiledPath + innerPath + "' not found.");
        }
        return is;
    }

    @Override
    public List<String> compileList(String resource) {
        ArrayList<String> list = new ArrayList<>();
        resource = StringUtils.ensureStartsWith(resource, "/");
        // For resource "js" this lists "/web/compile/js". The names come back relative to that
        // folder, which is how getCompiledFile rebuilds each file path.
        String path = basePublicPackagePath + compiledPath + resource;
        JreDebuggableStaticFile.listFiles(debugSourceDirectories, list, path);
        return list;
    }

    public String getBasePublicPackagePath() {
        return basePublicPackagePath;
    }

    public String getBaseSrcPackagePath() {
        return baseSrcPackagePath;
    }

    public String getSrcPath() {
        return srcPath;
    }

    public String getPubPath() {
        return pubPath;
    }

    /**
     * The second cache.get inside the lock picks up a bundle that another thread finished while
     * this one waited, so a stored bundle is not built twice. One lock serves all resources, so
     * builds of different bundles also wait for each other. A null build result is not cached, and
     * the next call tries again.
     */
    private InputStream getCompiledResource(Supplier<ReadyInputStream> cache, Supplier<ReadyInputStream> supplier) {
        ReadyInputStream cached = cache.get();
        if (cached == null) {
            synchronized (cs) {
                cached = cache.get();
                if (cached == null) {
                    cached = supplier.get();
                } else {
                    return cached;
                }
            }
            return cached;
        }
        return cached;
    }

    final Object cs = new Object();
    Map<String, byte[]> compiledResources = Collections.synchronizedMap(new TreeMap<>(String::compareToIgnoreCase));

    private ReadyInputStream getCompiledFile(String resource) {
        Log.info("Generating compiled \"" + resource + "\" resources file");
        //something like:
        //\n/* --- data/pages/app/AppDiv.js --- */\n\n...\n\n/* --- ... --- */
        StringBuilder sb = new StringBuilder();
        List<String> list = compileList(resource);
        String lastFileName = "";
        try {
            for (String fileName : list) {
                lastFileName = fileName;
                sb.append("\n/* --- ").append(fileName).append(" --- */\n\n")
                        .append(StreamUtils.readToStringUpTo(getCompiledStream(resource + "/" + fileName),
                                Integer.MAX_VALUE))
                        .append("\n");
            }
        } catch (IOException ex) {
            // A read failure ends the loop; nothing is cached, and the caller receives null.
            Log.error("Could not pack resource file " + lastFileName);
            return null;
        }
        try (ByteArrayOutputStream baos = new ByteArrayOutputStream();
                GZIPOutputStream gos = new GZIPOutputStream(baos)) {
            gos.write(sb.toString().getBytes(StandardCharsets.UTF_8));
            // Closing the GZIP stream before toByteArray writes its trailer into baos; reading the
            // bytes first would give an incomplete archive.
            gos.close();
            baos.flush();

            byte[] data = baos.toByteArray();
            compiledResources.put(resource, data);
            return readyStream(data);
        } catch (Exception ex) {
            Log.error("Could not compress \"" + resource + "\" resources", ex);
        }
        return null;
    }

    /**
     * Returns null on a cache miss so getCompiledResource knows to build. Each call wraps the
     * shared array in a new stream, so the cached bytes can serve many requests.
     */
    private static ReadyInputStream readyStream(byte[] data) {
        if (data == null) {
            return null;
        }
        return new ReadyInputStream(new ByteArrayInputStream(data),
                data.length, "gzip");
    }

    @Override
    public String toString() {
        return "Dynamic handler for " + httpContext;
    }

}
