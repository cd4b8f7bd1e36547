/*
 * Checks how KioskCommonConfig picks its values. Pack files such as the token file give the value
 * first. A file of the same name in the local override pack directory takes over only after reset.
 * Console configs come from the override pack and from the additional config directory. Each test
 * runs inside a ProvisionFiles, so every file it writes or deletes gets its old content back on
 * close.
 */
package dgs.kiosks.sdk;

import org.junit.jupiter.api.Test;

import java.io.File;

import static org.junit.jupiter.api.Assertions.*;

class KioskCommonConfigTest {
    @Test
    void valuesComeFromThePackAndAnOverrideWinsAfterReset() throws Exception {
        try (ProvisionFiles files = new ProvisionFiles()) {
            files.remember(KioskCommonFiles.TOKEN_FILE);
            // The override token and the VPN id file are deleted so neither can leak into the
            // values read below; the token file itself is only remembered, since it is written
            // next.
            files.remember(new File(KioskCommonFiles.LOCAL_OVERRIDE_PACK_DIR, "DP_TOKEN")).delete();
            files.remember(KioskCommonFiles.VPN_ID_FILE).delete();
            // The trailing newline written here is expected to be gone from the value getToken
            // returns.
            KioskCommonConfig.updateConfigValue(KioskCommonFiles.TOKEN_FILE, "pack-token\n");
            assertEquals("pack-token", KioskCommonConfig.getToken());
            assertNull(KioskCommonConfig.getVpnId());

            // The override alone changes nothing until reset. After reset it beats even a newer
            // pack value.
            files.override("DP_TOKEN", "local-token");
            assertEquals("pack-token", KioskCommonConfig.getToken());
            KioskCommonConfig.reset();
            assertEquals("local-token", KioskCommonConfig.getToken());
            KioskCommonConfig.updateConfigValue(KioskCommonFiles.TOKEN_FILE, "new-token");
            assertEquals("local-token", KioskCommonConfig.getToken());
        }
    }

    @Test
    void consoleConfigsAreReadAndABrokenOneIsNull() throws Exception {
        try (ProvisionFiles files = new ProvisionFiles()) {
            files.override("master.console", "{address: 'http://127.0.0.1:18080', identityString: 'k42', token: 'abc'}");
            files.put(new File(KioskCommonFiles.CONSOLE_ADDITIONAL_CONFIG_DIR, "a.console"), "{}");
            files.put(new File(KioskCommonFiles.CONSOLE_ADDITIONAL_CONFIG_DIR, "b.console"), "[broken");
            // Only files ending in .console are expected to count, so notes.txt is skipped. The
            // config holding broken JSON comes back as null, while the empty object parses. The
            // order isn't asserted, so nulls are counted instead of indexed.
            files.put(new File(KioskCommonFiles.CONSOLE_ADDITIONAL_CONFIG_DIR, "notes.txt"), "{}");
            ManagementConsoleClientConfig master = KioskCommonConfig.getMasterConsoleConfig();
            assertEquals("http://127.0.0.1:18080 k42 abc", master.getAddress() + " " + master.getIdentityString() + " " + master.getToken());
            ManagementConsoleClientConfig[] configs = KioskCommonConfig.getAdditionalConsoleConfigs();
            assertEquals(2, configs.length);
            assertEquals(1, (configs[0] == null ? 1 : 0) + (configs[1] == null ? 1 : 0));
        }
    }
}
