/*
 * Checks MidlandKiosk.enable in three steps. With no metrics config and no management server
 * address it writes no config file. With an address, an identity and a Midland config in the
 * override pack it writes the config but starts no Metrics thread. Once a cmctx is set it starts
 * sending. A ServerSocket on port 18202 acts as the metrics endpoint and receives lines with the
 * database and probe sums.
 */
package dgs.kiosks.sdk;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.metrics.Metrics;

import org.junit.jupiter.api.Test;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

class MidlandKioskTest {
    @Test
    void enableChecksTheConfigAndSendsTheDatabaseSumsToTheEndpoint() throws Exception {
        // The endpoint listens from the start, bound to the loopback address that the Midland
        // config's endpoint names.
        try (ProvisionFiles files = new ProvisionFiles(); ServerSocket endpoint = new ServerSocket(18202, 5, InetAddress.getByName("127.0.0.1"))) {
            files.remember(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE).delete();
            files.remember(KioskCommonFiles.DGMAN_ADDR_FILE).delete();
            files.remember(new File(KioskCommonFiles.LOCAL_OVERRIDE_PACK_DIR, "DP_DGMAN_ADDR")).delete();
            // With the config file, the address file and its override all gone, enable is expected
            // to write no metrics config.
            MidlandKiosk.enable("kiosk");
            assertFalse(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE.exists());

            files.override("DP_DGMAN_ADDR", "http://127.0.0.1:18201");
            files.override("DP_IDENTITY_STRING", "k42");
            // The host '@identity' is expected to become the identity string k42 in metric names.
            // The prefix asserted below is built as cmctx dgs, grid test, host k42, then the name
            // kiosk.
            files.override("DP_MIDLAND", "{grid: 'test', host: '@identity', endpoints: [{host: '127.0.0.1', port: 18202}]}");
            KioskCommonConfig.reset();
            MidlandKiosk.enable("kiosk");
            assertTrue(Files.readString(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE.toPath()).contains("grid: \"test\""));
            // A written config alone must not start sending, so no thread named Metrics may exist
            // yet.
            assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("Metrics")));

            // Setting cmctx on the cached config object, without a reset, is what the test expects
            // to let the third enable start the sender.
            KioskCommonConfig.getMidlandMetricsConfig().setCmctx("dgs");
            MidlandKiosk.enable("kiosk");
            SdbClientConnection db = new SdbClientConnection(SdbManagementSystem.Postgres, "mgmttest");
            // The listener turns the query into select count and rows sums. The union yields one
            // select with two rows, hence count 1 and rows 2.
            db.getSdbClient().addListener(MidlandKiosk.createDatabaseMetricsListener());
            db.executeQuery("select 1 union select 2");
            Metrics.addSum("probe", 3);
            // accept waits at most ten seconds for the sender to connect. Lines are then read
            // until the sender closes the connection.
            endpoint.setSoTimeout(10_000);
            List<String> lines;
            try (Socket socket = endpoint.accept()) {
                lines = new BufferedReader(new InputStreamReader(socket.getInputStream())).lines().collect(Collectors.toList());
            }
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("dgs.test.k42.kiosk.db.select.count 1 ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("dgs.test.k42.kiosk.db.select.rows 2 ")), lines.toString());
            assertTrue(lines.stream().anyMatch(l -> l.startsWith("dgs.test.k42.kiosk.probe 3 ")), lines.toString());
        }
    }
}
