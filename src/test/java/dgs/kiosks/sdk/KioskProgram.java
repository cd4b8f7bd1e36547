package dgs.kiosks.sdk;

import dgs.kiosks.sdk.ui.components.RaspuiPage;
import eu.prideno.wwwsrv.Http;

import java.awt.EventQueue;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Starts the kiosk program once per test JVM, database "kiosktest". While the debug ports are
 * still free, the same program first runs in a child JVM (the README's start), which is asked for
 * its page and then ended through the debug API's x-terminate.
 */
public final class KioskProgram {

    public static final String DB = "kiosktest";
    /** What the child program answered: its page snapshot and its exit code after x-terminate. */
    static String childPage;
    static int childExit = -1;
    private static boolean started;

    public static synchronized void start() throws Exception {
        if (started) return;
        started = true;
        Process child = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"), RaspuiApplication.class.getName(), DB)
                .redirectErrorStream(true).redirectOutput(new File("target/kiosk-child.log")).start();
        try {
            childPage = waitFor(() -> api("page", null), 60);
            try {
                api("x-terminate", null);
            } catch (Exception ended) {
                // the program may end before its answer is sent
            }
            if (child.waitFor(30, TimeUnit.SECONDS)) childExit = child.exitValue();
        } finally {
            child.destroyForcibly().waitFor();
        }
        RaspuiApplication.main(new String[] {DB});
        waitFor(KioskProgram::shown, 30);
    }

    /** The page the program's touch screen shows. */
    public static RaspuiPage shown() throws Exception {
        return onEdt(() -> RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage());
    }

    /** Calls a debug API method (POST with a JSON body, or GET) and returns the answer's text. */
    public static String api(String method, String json) throws IOException {
        return new String(apiBytes(method, json), StandardCharsets.UTF_8);
    }

    public static byte[] apiBytes(String method, String json) throws IOException {
        Http answer = json == null ? Http.call(49089, "GET", "/" + method, null)
                : Http.call(49089, "POST", "/" + method, json, "Content-Type: application/json");
        if (answer.code != 200) throw new IOException(method + " answered " + answer.code);
        return answer.body;
    }

    /** Runs on the event thread and returns the result. */
    public static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<>();
        EventQueue.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception ex) {
                throw new RuntimeException(ex);
            }
        });
        return result.get();
    }

    /** Polls until the call gives a non-null, non-false value without throwing. */
    public static <T> T waitFor(Callable<T> call, int seconds) throws Exception {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (true) {
            try {
                T value = call.call();
                if (value != null && !Boolean.FALSE.equals(value)) return value;
                if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            } catch (Exception ex) {
                if (System.currentTimeMillis() > end) throw ex;
            }
            Thread.sleep(100);
        }
    }
}
