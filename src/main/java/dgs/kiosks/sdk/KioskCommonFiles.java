/*
 * Fixed filesystem locations of the kiosk's provisioning values and console configs, read by
 * KioskCommonConfig. Each single value lives in its own file under the provision pack directory,
 * and console configs live under a separate console directory. KioskCommonConfig swaps in a
 * same-named file from the local override directory when one exists.
 */
package dgs.kiosks.sdk;

import java.io.File;

/**
 * Common configuration files for DG kiosks.
 */
public final class KioskCommonFiles {

    public static final File PROVISION_PACK_DIR = new File("/dgs/firstrun/pack/");
    /**
     * This is a relative path, so it resolves against the process working directory. Overrides are
     * matched by file name only, so an override file must reuse a name such as DP_TOKEN.
     */
    public static final File LOCAL_OVERRIDE_PACK_DIR = new File("override-pack/");

    public static final File DEVICE_CERT_FILE = new File(PROVISION_PACK_DIR, "DP_DEVICE_CERT");
    public static final File DB_PASSWORD_FILE = new File(PROVISION_PACK_DIR, "DP_DB_PASSWORD");
    public static final File IDENTITY_STRING_FILE = new File(PROVISION_PACK_DIR, "DP_IDENTITY_STRING");
    public static final File TOKEN_FILE = new File(PROVISION_PACK_DIR, "DP_TOKEN");
    public static final File VPN_ID_FILE = new File(PROVISION_PACK_DIR, "DP_VPN_ID");
    public static final File PROVISION_ID_FILE = new File(PROVISION_PACK_DIR, "DP_ID");
    public static final File DGMAN_ADDR_FILE = new File(PROVISION_PACK_DIR, "DP_DGMAN_ADDR");
    public static final File STAGE_FILE = new File(PROVISION_PACK_DIR, "DP_STAGE");

    public static final File MIDLAND_METRICS_CONFIG_FILE = new File(PROVISION_PACK_DIR, "DP_MIDLAND");

    public static final File CONSOLE_CONFIG_DIR = new File("/dgs/firstrun/console/");
    public static final File CONSOLE_ADDITIONAL_CONFIG_DIR = new File(CONSOLE_CONFIG_DIR, "additional");

    public static final File MASTER_CONSOLE_CONFIG_FILE = new File(CONSOLE_CONFIG_DIR, "master.console");
    public static final File CONSOLE_LOG_DIRS_TO_WATCH = new File(CONSOLE_CONFIG_DIR, "log.dirs");


    /**
     * List additional console configuration files as found in config directory
     */
    static File[] listConsoleConfigs() {
        if (!CONSOLE_ADDITIONAL_CONFIG_DIR.exists()) return new File[0];
        // Only names ending in .console count; master.console sits one level up in
        // CONSOLE_CONFIG_DIR and is not listed here.
        return CONSOLE_ADDITIONAL_CONFIG_DIR.listFiles((f) -> f.getName().endsWith(".console"));
    }
}
