package dgs.kiosks.sdk;

import dgs.sdk.dgman.ManagementServerStub;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import static org.junit.jupiter.api.Assertions.*;

class KioskDgManClientTest
{
	@Test
	void deviceInitCallsWorkAgainstTheServer(@TempDir Path dir) throws Exception
	{
		Files.createDirectories(dir.resolve("b1"));
		Files.writeString(dir.resolve("b1/app file.bin"), "app");
		Files.writeString(dir.resolve("data.json"), "{targets: [{id: 't1'}, {id: 't2'}], builds: [{id: 'b1', dir: 'b1'}], portBase: 22000}");
		ManagementServerStub server = new ManagementServerStub(18201, dir.resolve("data.json").toFile());
		try (ProvisionFiles files = new ProvisionFiles())
		{
			files.override("DP_DGMAN_ADDR", "http://127.0.0.1:18201");
			files.override("DP_IDENTITY_STRING", "k42");
			files.override("DP_TOKEN", "abc");
			KioskCommonConfig.reset();
			KioskDgManClient client = new KioskDgManClient();

			assertEquals(2, client.listDeploymentTargets().length);
			client.assignToTarget("t1");
			assertThrows(IOException.class, () -> client.assignToTarget("t3"));
			assertEquals(22000, client.getDgrcPort());
			assertNotNull(client.installBuild("b1"));
			File file = dir.resolve("out.bin").toFile();
			client.downloadFile(file, "b1", "app file.bin");
			assertEquals("app", Files.readString(file.toPath()));
			assertThrows(IOException.class, () -> client.downloadFile(file, "b1", "other.bin"));
		}
		finally
		{
			server.stop();
		}
	}
}
