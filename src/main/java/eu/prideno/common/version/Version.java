/*
 * Reads product, version, environment, build and timestamp once, during class initialization, into
 * public static fields. A /version.lock resource on the classpath takes priority. Without it,
 * /version.local supplies the values when present, and the version is always generated from a
 * network hardware address. The finals are assigned in a finally block, so they get a value
 * whichever way reading ends; defaults remain for anything not read. FULL_INFO joins the values
 * for the startup log line.
 */
package eu.prideno.common.version;

import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.net.SocketException;

/**
 * Handles product and version information. The information is read from the classpath resource <code>/version.lock</code>; if it is missing, <code>/version.local</code> is used and a design-time version string is generated.
 */
public class Version {
    public final static boolean DESIGN_MODE;
    public final static String PRODUCT;
    public final static String VERSION;
    public final static String ENVIRONMENT;
    public final static String BUILD;
    public final static String TIMESTAMP;
    /**
     * Built as PRODUCT and VERSION, plus ENVIRONMENT in angle brackets when that is non-empty, for
     * example "App 3.4.1 <prod>".
     */
    public static String FULL_INFO;

    static {
        // Defaults kept when no resource is found or reading fails partway.
        String cfgProduct = "UnknownProduct";
        String cfgVersion = "0.0";
        String cfgEnvironment = "local";
        String cfgBuild = "0";
        String cfgTimestamp = "0000-00-00 00:00";
        boolean cfgDesignMode;

        // If we have a folder named "src" in the directory, we can figure out that we are running is design-mode inside the IDE
        File srcDir = new File("src");
        // The relative path resolves against the process working directory, not the classpath.
        cfgDesignMode = srcDir.exists();

        try {
            StringList sl = new StringList();
            // The leading slash resolves from the classpath root, and a null stream means the
            // resource is absent.
            try (InputStream is = Version.class.getResourceAsStream("/version.lock");) {
                if (is == null) {
                    try (InputStream local = Version.class.getResourceAsStream("/version.local");) {
                        if (local != null) {
                            sl.loadFromStream(local);
                            cfgProduct = sl.getValue("product").trim();
                            cfgEnvironment = sl.getValue("environment").trim();
                            cfgTimestamp = sl.getValue("timestamp").trim();
                            cfgBuild = sl.getValue("build").trim();
                            cfgDesignMode = sl.getValueBoolean("designMode");
                        }
                    }
                    // Runs whether or not /version.local was found, so without either file the
                    // version is still the generated DEV string.
                    cfgVersion = makeDesignTimeDefaultVersionString();
                } else {
                    // Overwritten by the file's designMode value two steps later unless reading
                    // fails first.
                    cfgDesignMode = false;
                    sl.loadFromStream(is);
                    cfgProduct = sl.getValue("product").trim();
                    // Strips leading zeros after each dot: "3.04.01" becomes "3.4.1", "3.0.1" stays.
                    cfgVersion = sl.getValue("version").trim().replaceAll("\\.0+(?=\\d)", ".");
                    cfgEnvironment = sl.getValue("environment").trim();
                    cfgTimestamp = sl.getValue("timestamp").trim();
                    cfgBuild = sl.getValue("build").trim();
                    cfgDesignMode = sl.getValueBoolean("designMode");
                }
            }
        } catch (IOException ex) {
            Log.warning("Error while loading the version file", ex);
        } finally {
            // Each static final must be assigned exactly once, and this finally block is the
            // single place that does it on both the success and the failure path.
            DESIGN_MODE = cfgDesignMode;
            PRODUCT = cfgProduct;
            VERSION = cfgVersion;
            ENVIRONMENT = cfgEnvironment;
            BUILD = cfgBuild;
            TIMESTAMP = cfgTimestamp;
            if (ENVIRONMENT == null || ENVIRONMENT.isEmpty()) {
                FULL_INFO = PRODUCT + " " + VERSION;
            } else {
                FULL_INFO = PRODUCT + " " + VERSION + " <" + ENVIRONMENT + ">";
            }
            Log.info("Running in the " + Log.MAGENTA + (DESIGN_MODE ? "design-mode" : "runtime") + Log.RESET + " environment. " + Log.MAGENTA + Version.FULL_INFO + Log.RESET);
        }
    }

    /**
     * Produces "DEV." plus the uppercase hex hardware address plus ".local", for example bytes 00
     * 1A 2B 3C 4D 5E give "DEV.001A2B3C4D5E.local". Any exception, including the one from get()
     * when no interface matches, yields the fallback.
     */
    private static String makeDesignTimeDefaultVersionString() throws SocketException {
        try {
            return "DEV." + StringUtils.bytesToHex(NetworkInterface.networkInterfaces().filter(inf -> {
                try {
                    // An interface whose properties cannot be queried is skipped instead of ending
                    // the search.
                    return !inf.isLoopback() && !inf.isVirtual() && !inf.isPointToPoint() && inf.isUp() && (inf.getHardwareAddress() != null);
                } catch (SocketException ex1) {
                    return false;
                }
            }).findFirst().get().getHardwareAddress()) + ".local";
        } catch (Exception ex) {
            return "no-interface.local"; // no suitable network interface was found
        }
    }
}
