/*
 * Writes timestamped log lines, with debug and info going to standard output and warnings and
 * errors going to standard error. For warnings and errors, the level label sits between an escape
 * constant and RESET. Every overload passes its stream, label, message and optional throwable to
 * write. write prints one line and then, when a throwable is given, its stack trace to the same
 * stream.
 */
package eu.prideno.common.logging;

import java.io.PrintStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;

/**
 * Console log: every line starts with a timestamp and the level.
 */
public class Log {
    public static final String RESET = "\u001B[0m";
    public static final String RED = "\u001B[31m";
    public static final String YELLOW = "\u001B[33m";
    public static final String MAGENTA = "\u001B[35m";

    /**
     * Millisecond precision with a 24-hour clock, taken from the local date-time at the moment of
     * the call.
     */
    private static final DateTimeFormatter FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss.SSS");

    public static void debug(String message) {
        write(System.out, "DEBUG", message, null);
    }

    public static void info(String message) {
        write(System.out, "INFO", message, null);
    }

    public static void warning(String message) {
        write(System.err, YELLOW + "WARNING" + RESET, message, null);
    }

    public static void warning(String message, Exception ex) {
        write(System.err, YELLOW + "WARNING" + RESET, message, ex);
    }

    public static void warning(Exception ex) {
        // String.valueOf turns a null exception into the text "null", and write then prints no
        // stack trace because ex is null.
        write(System.err, YELLOW + "WARNING" + RESET, String.valueOf(ex), ex);
    }

    public static void error(String message) {
        write(System.err, RED + "ERROR" + RESET, message, null);
    }

    public static void error(String message, Throwable ex) {
        write(System.err, RED + "ERROR" + RESET, message, ex);
    }

    public static void error(Exception ex) {
        write(System.err, RED + "ERROR" + RESET, String.valueOf(ex), ex);
    }

    /**
     * Static synchronized, so two calls from different threads print their line and stack trace
     * one after the other rather than mixed.
     */
    private static synchronized void write(PrintStream out, String level, String message, Throwable ex) {
        out.println(LocalDateTime.now().format(FORMAT) + " [" + level + "] " + message);
        if (ex != null) {
            ex.printStackTrace(out);
        }
    }
}
