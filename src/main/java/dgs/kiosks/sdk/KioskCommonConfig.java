package dgs.kiosks.sdk;

import eu.prideno.common.files.FileUtils;
import eu.prideno.common.logging.Log;
import eu.prideno.utils.GsonUtils;

import java.io.File;

/**
 * Common configuration properties for DG kiosks.
 */
public final class KioskCommonConfig {
    /**
     * Each field caches one value, loaded lazily. Null means "not loaded yet", so a value whose
     * read failed is tried again on every getter call.
     */
    private static String dbPassword;
    private static String deviceCert;
    private static String provisionId;
    private static String identityString;
    private static String token;
    private static String vpnId;
    private static String dgmanAddr;
    private static String stage;
    private static ManagementConsoleClientConfig masterConsoleConfig;
    private static ManagementConsoleClientConfig[] additionalConsoleConfigs;
    private static MidlandMetricsConfig midlandMetricsConfig;

    /**
     * Reset the cached configuration, forcing a reload on next value fetch.
     */
    public static void reset() {
        dbPassword = null;
        deviceCert = null;
        provisionId = null;
        identityString = null;
        token = null;
        vpnId = null;
        dgmanAddr = null;
        stage = null;

        // console and metrics configs are not reset here
    }

    /**
     * Update a configuration property.
     *
     * @param file  File to update.
     * @param value New value.
     */
    public static void updateConfigValue(File file, String value) {
        File dir = file.getParentFile();
        // The result of mkdirs is ignored because it also returns false when the directory already
        // exists. A real failure shows up as an error from the write.
        dir.mkdirs();
        FileUtils.writeString(file, value);
        // The cache is cleared after writing so the next getter reads the new value. An override
        // file of the same name still wins at read time, so writing the provision file has no
        // visible effect while an override exists.
        reset();
    }


    /**
     * Get Midland metrics configuration or {@code null} if not configured.
     */
    public static MidlandMetricsConfig getMidlandMetricsConfig() {
        if (midlandMetricsConfig == null) midlandMetricsConfig = getMidlandConfigFromFile(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE);
        return midlandMetricsConfig;
    }

    /**
     * Get configuration for master management console or {@code null} if not configured.
     */
    public static ManagementConsoleClientConfig getMasterConsoleConfig() {
        if (masterConsoleConfig == null) masterConsoleConfig = getConsoleConfigFromFile(KioskCommonFiles.MASTER_CONSOLE_CONFIG_FILE);
        return masterConsoleConfig;
    }

    /**
     * Get configuration for additional management consoles or empty array if not provided.
     */
    public static ManagementConsoleClientConfig[] getAdditionalConsoleConfigs() {
        // The array is built once and is not cleared by reset, so files added to the directory
        // later are not picked up. An element is null where its file failed to parse, so callers
        // must check each entry.
        if (additionalConsoleConfigs == null) {
            File[] list = KioskCommonFiles.listConsoleConfigs();
            ManagementConsoleClientConfig[] configs = new ManagementConsoleClientConfig[list.length];
            for (int i = 0; i < list.length; i++) {
                configs[i] = getConsoleConfigFromFile(list[i]);
            }
            additionalConsoleConfigs = configs;
        }
        return additionalConsoleConfigs;
    }

    /**
     * Get DB password or {@code null} if not configured.
     */
    public static String getDbPassword() {
        if (dbPassword == null) dbPassword = getValueFromFile(KioskCommonFiles.DB_PASSWORD_FILE);
        return dbPassword;
    }

    /**
     * Get device certificate or {@code null} if not configured.
     */
    public static String getDeviceCert() {
        if (deviceCert == null) deviceCert = getValueFromFile(KioskCommonFiles.DEVICE_CERT_FILE);
        return deviceCert;
    }

    /**
     * Get provision ID or {@code null} if not configured.
     */
    public static String getProvisionId() {
        if (provisionId == null) provisionId = getValueFromFile(KioskCommonFiles.PROVISION_ID_FILE);
        return provisionId;
    }

    /**
     * Get identity string or {@code null} if not configured.
     */
    public static String getIdentityString() {
        if (identityString == null) identityString = getValueFromFile(KioskCommonFiles.IDENTITY_STRING_FILE);
        return identityString;
    }

    /**
     * Get token or {@code null} if not configured.
     */
    public static String getToken() {
        if (token == null) token = getValueFromFile(KioskCommonFiles.TOKEN_FILE);
        return token;
    }

    /**
     * Get VPN ID or {@code null} if not configured.
     */
    public static String getVpnId() {
        if (vpnId == null) vpnId = getValueFromFile(KioskCommonFiles.VPN_ID_FILE);
        return vpnId;
    }

    /**
     * Get DG MAN address or {@code null} if not configured.
     */
    public static String getDgmanAddr() {
        if (dgmanAddr == null) dgmanAddr = getValueFromFile(KioskCommonFiles.DGMAN_ADDR_FILE);
        return dgmanAddr;
    }

    /**
     * Get stage or {@code null} if not configured.
     */
    public static String getStage() {
        if (stage == null) stage = getValueFromFile(KioskCommonFiles.STAGE_FILE);
        return stage;
    }


    /**
     * Read the trimmed text value from file or {@code null} if it can't be read.
     */
    private static String getValueFromFile(File file) {
        try {
            file = checkOverrideFile(file);
            // Surrounding whitespace is dropped, so a file ending with a newline gives the bare
            // value. Any failure, including a missing file, is logged and returns null.
            return FileUtils.readString(file).trim();
        } catch (Exception ex) {
            // By this point the file may already be the override file, so the log shows the path
            // that was actually tried.
            Log.error("Error while loading config value from \"" + file.getAbsolutePath() + "\"", ex);
            return null;
        }
    }

    /**
     * Get configuration from GSON-serialized file or {@code null} if not configured or file is broken.
     */
    private static ManagementConsoleClientConfig getConsoleConfigFromFile(File file) {
        try {
            file = checkOverrideFile(file);
            return GsonUtils.fromFile(file, ManagementConsoleClientConfig.class);
        } catch (Exception ex) {
            Log.error("Error while loading console config from \"" + file.getAbsolutePath() + "\"", ex);
            return null;
        }
    }

    /**
     * Get configuration from GSON-serialized file or {@code null} if not configured or file is broken.
     */
    private static MidlandMetricsConfig getMidlandConfigFromFile(File file) {
        try {
            file = checkOverrideFile(file);
            return GsonUtils.fromFile(file, MidlandMetricsConfig.class);
        } catch (Exception ex) {
            Log.error("Error while loading midland config from \"" + file.getAbsolutePath() + "\"", ex);
            return null;
        }
    }

    /**
     * Use the same-named file from the local override pack directory if it exists.
     */
    private static File checkOverrideFile(File file) {
        // Only the file name is kept, so all overrides share one flat directory. For example, both
        // master.console and additional/x.console are looked up directly inside the override
        // directory.
        if (file == null) return null;
        String name = file.getName();
        File overrideFile = new File(KioskCommonFiles.LOCAL_OVERRIDE_PACK_DIR, name);
        if (overrideFile.exists()) return overrideFile;
        return file;
    }

}
