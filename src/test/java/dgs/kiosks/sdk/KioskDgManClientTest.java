/*
 * Runs KioskDgManClient against a ManagementServerStub fed from a JSON data file in a temporary
 * directory. The test walks one device's setup: list the deployment targets, assign to one, start
 * a build installation and download each of its files. Address, identity string and token come
 * from override pack files, so KioskCommonConfig.reset must run before the client is built to read
 * them.
 */
package dgs.kiosks.sdk;

import dgs.sdk.dgman.ManagementServerStub;
import dgs.sdk.dgman.dto.DeploymentTargetAccessDTO;
import dgs.sdk.dgman.dto.InstallationStartDTO;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class KioskDgManClientTest {
    @Test
    void deviceInitListsAssignsInstallsAndDownloads(@TempDir Path dir) throws Exception {
        Files.createDirectories(dir.resolve("b1"));
        Files.writeString(dir.resolve("b1/app file.bin"), "app");
        Files.writeString(dir.resolve("b1/readme.txt"), "read me");
        // Build b1 names its files relative to its dir. One name holds a space, which the download
        // must carry through for the content check below to hold.
        Files.writeString(dir.resolve("data.json"), "{targets: [{id: 't1', name: 'Lobby'}, {id: 't2', name: 'Shop'}],"
                + " builds: [{id: 'b1', dir: 'b1', files: ['app file.bin', 'readme.txt']}], portBase: 22000}");
        ManagementServerStub server = new ManagementServerStub(18201, dir.resolve("data.json").toFile());
        try (ProvisionFiles files = new ProvisionFiles()) {
            files.override("DP_DGMAN_ADDR", "http://127.0.0.1:18201");
            files.override("DP_IDENTITY_STRING", "k42");
            files.override("DP_TOKEN", "abc");
            KioskCommonConfig.reset();
            KioskDgManClient client = new KioskDgManClient();

            DeploymentTargetAccessDTO[] targets = client.listDeploymentTargets();
            assertEquals(List.of("t1:Lobby", "t2:Shop"), List.of(targets[0].getId() + ":" + targets[0].getName(), targets[1].getId() + ":" + targets[1].getName()));
            // Assigning to t2 is expected to show up as the target of the installation started
            // next, which is expected to get id 1.
            client.assignToTarget(targets[1].getId());
            InstallationStartDTO start = client.installBuild("b1");
            assertEquals(1, start.getInstallationId());
            assertEquals("b1", start.getId());
            assertEquals("t2", start.getTarget());
            assertEquals(List.of("app file.bin", "readme.txt"), start.getFiles());
            for (String name : start.getFiles()) {
                File file = dir.resolve("out-" + name).toFile();
                // Each file is saved under an out- name in the temp dir and compared with its
                // source in b1.
                client.downloadFile(file, start.getId(), name);
                assertEquals(Files.readString(dir.resolve("b1").resolve(name)), Files.readString(file.toPath()));
            }
        } finally {
            // The stub is stopped in finally so its port is freed even when an assert fails.
            server.stop();
        }
    }
}
