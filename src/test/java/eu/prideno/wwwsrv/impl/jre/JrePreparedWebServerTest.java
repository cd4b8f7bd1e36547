/*
 * Runs a JrePreparedWebServer on port 18103 over this package's classpath www folder plus a disk
 * folder under target. It checks static files, pages, bundles, error pages, languages and bundle
 * building. The disk file style/site.css is written before the server starts, with design mode on,
 * and is expected to be served from disk with its own cache age. Some tests build further servers
 * or handlers that are never started, only prepared with beforeOpen or called directly.
 */
package eu.prideno.wwwsrv.impl.jre;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import eu.prideno.wwwsrv.Http;
import eu.prideno.wwwsrv.ReadyInputStream;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.GZIPInputStream;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class JrePreparedWebServerTest {
    static final int PORT = 18103;
    static final File DISK = new File("target/www-design");
    static JrePreparedWebServer server;

    /**
     * Adds the disk folder as a debug source directory when source paths are defined.
     */
    static class Site extends JrePreparedWebServer {
        Site() {
            super(JrePreparedWebServerTest.class.getPackage());
        }

        @Override
        protected void preDefineSourcePaths() {
            debugSourceDirectories.add(DISK);
        }
    }

    @BeforeAll
    static void start() throws Exception {
        // The static flag is set before the server is constructed and stays on for every test in
        // the class.
        JreDebuggableStaticFile.designModeEnabled = true;
        File css = new File(DISK, "eu/prideno/wwwsrv/impl/jre/www/style/site.css");
        // The mkdirs result is ignored because the folder may remain from an earlier run.
        css.getParentFile().mkdirs();
        Files.writeString(css.toPath(), "disk{}");
        server = new Site();
        server.startHttp(PORT);
    }

    @Test
    void servesStaticFilesWithCacheAgeTypeAndRanges() throws Exception {
        Http digits = Http.call(PORT, "GET", "/gfx/digits.txt", null);
        assertEquals("0123456789", digits.text());
        // Classpath files are expected with one day of cache age (86400 s), while the disk file
        // below gets one hour (3600 s).
        assertEquals("max-age=86400", digits.headers.get("Cache-Control"));
        assertEquals("text/plain", digits.headers.get("Content-Type"));
        // The range 2-5 includes both ends: four of the ten bytes, "2345", reported as 2-5/10 with
        // status 206.
        Http range = Http.call(PORT, "GET", "/gfx/digits.txt", null, "Range: bytes=2-5");
        assertEquals(206, range.code);
        assertEquals("2345", range.text());
        assertEquals("bytes 2-5/10", range.headers.get("Content-Range"));
        Http css = Http.call(PORT, "GET", "/style/site.css", null);
        assertEquals("disk{}", css.text());
        assertEquals("max-age=3600", css.headers.get("Cache-Control"));
        assertEquals("text/css", css.headers.get("Content-Type"));
    }

    @Test
    void servesPagesPublicFilesBundlesAndErrorPages() throws Exception {
        // / serves the home page. A missing page gets status 404 with the content of the site's
        // own error page.
        assertEquals("<h1>home</h1>", Http.call(PORT, "GET", "/", null).text());
        assertEquals("public", Http.call(PORT, "GET", "/pub/note.txt", null).text());
        Http bundle = Http.call(PORT, "GET", "/compiled-app.js", null);
        // compiled-app.js is built from a list of sources joined with a header comment per file,
        // and sent gzip-compressed, so the body is unzipped before checking.
        assertEquals("gzip", bundle.headers.get("Content-Encoding"));
        String js = new String(new GZIPInputStream(new ByteArrayInputStream(bundle.body)).readAllBytes(), StandardCharsets.UTF_8);
        assertTrue(js.contains("/* --- a.js --- */\n\nvar a = 1;") && js.contains("var b = 2;"), js);
        Http missing = Http.call(PORT, "GET", "/nothing.html", null);
        assertEquals(404, missing.code);
        assertEquals("<h1>missing</h1>", missing.text());
    }

    @Test
    void loadsLanguagesAndFallsBackWithoutThem() {
        // The package's www folder yields two translators, and the code is matched regardless of
        // case: DE finds the German one.
        assertEquals(2, server.getTranslators().length);
        assertEquals("Hallo", server.getTranslator("DE").translate("hello"));
        // A server over a folder that doesn't exist has no translators before or after beforeOpen,
        // and getTranslator gives null instead of throwing.
        JrePreparedWebServer bare = new JrePreparedWebServer("/none/www/") {
        };
        assertNull(bare.getTranslator("en"));
        bare.beforeOpen();
        assertEquals(0, bare.getTranslators().length);
        assertNull(bare.getTranslator("en"));
    }

    @Test
    void leavesOutALanguageWithoutFile() throws Exception {
        // The list names en and fr but only en.lang is written, so fr must be left out instead of
        // failing the load.
        File list = new File(DISK, "multi/www/lang/accept-public.list");
        list.getParentFile().mkdirs();
        Files.writeString(list.toPath(), "en=English\nfr=French\n");
        Files.writeString(new File(list.getParentFile(), "en.lang").toPath(), "hello=Hello\n");
        JrePreparedWebServer multi = new JrePreparedWebServer("/multi/www/") {
            @Override
            protected void preDefineSourcePaths() {
                debugSourceDirectories.add(DISK);
            }
        };
        multi.beforeOpen();
        assertEquals(1, multi.getTranslators().length);
    }

    @Test
    void keepsTheLanguageFileWhenRereadingFails() throws Exception {
        File file = new File(DISK, "xx.lang");
        Files.writeString(file.toPath(), "a=1\n");
        // Once the file is deleted, rereading it fails. The translator must keep its known entries
        // and, on define, write them back with the new one, so a=1 is in the file again.
        JrePreparedTranslator translator = new JrePreparedTranslator("xx", "X", new ReadyInputStream(file));
        assertEquals("1", translator.translate("a"));
        file.delete();
        translator.translate("a");
        translator.define("b", "2");
        assertTrue(Files.readString(file.toPath()).contains("a=1"));
    }

    @Test
    void buildsABundleOnceForRequestsAtOnce() throws Exception {
        AtomicInteger builds = new AtomicInteger();
        // compileList is slowed by 200 ms so the other thread asks for the same bundle while the
        // first build runs. The builds counter counts calls and must stay at 1.
        JreDynamicFileHandler handler = new JreDynamicFileHandler(List.of(), "/eu/prideno/wwwsrv/impl/jre/www/", "~/") {
            @Override
            public List<String> compileList(String resource) {
                builds.incrementAndGet();
                try {
                    Thread.sleep(200);
                } catch (InterruptedException ex) {
                }
                return super.compileList(resource);
            }
        };
        Thread other = new Thread(() -> handler.getCompiledStream("compiled-app.js"));
        other.start();
        handler.getCompiledStream("compiled-app.js");
        other.join();
        assertEquals(1, builds.get());
    }

    @Test
    void readsABundleListWithOtherLineEnds() {
        List<String> list = new ArrayList<>();
        // The list file uses line ends other than a plain LF, and the names must still come out as
        // a.js and b.js with no stray line-end characters.
        JreDebuggableStaticFile.listFiles(List.of(), list, "/eu/prideno/wwwsrv/impl/jre/www/compile/dos");
        assertEquals(List.of("a.js", "b.js"), list);
    }
}
