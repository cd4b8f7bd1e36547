/*
 * Calls the device-init endpoints of the DG MAN server through one ApiClient, built once in the
 * constructor from the address, identity string and token that KioskCommonConfig reads from the
 * provision pack. Every request carries the Device-Access-Token property set at build time, so an
 * instance created before those values change keeps using the old ones; create a new client after
 * updating them.
 */
package dgs.kiosks.sdk;

import dgs.sdk.dgman.dto.DeploymentTargetAccessDTO;
import dgs.sdk.dgman.dto.InstallationStartDTO;

import eu.prideno.api.ApiClient;
import eu.prideno.common.utils.StringUtils;

import java.io.File;
import java.io.IOException;

public class KioskDgManClient {

    /**
     * Our API client
     */
    ApiClient apiClient;

    public KioskDgManClient() throws Exception {
        apiClient = createClient();
    }

    public DeploymentTargetAccessDTO[] listDeploymentTargets() throws IOException {
        return apiClient.processApiRequest("/api/devinit/target/list", null, DeploymentTargetAccessDTO[].class);
    }

    public void assignToTarget(String targetId) throws IOException {
        apiClient.processApiRequest("/api/devinit/target/" + targetId + "/assign");
    }

    public int getDgrcPort() throws IOException {
        return apiClient.processApiRequest("/api/devinit/port", null, int.class);
    }

    public InstallationStartDTO installBuild(String buildId) throws IOException {
        return apiClient.processApiRequest("/api/devinit/build/" + buildId + "/install", null, InstallationStartDTO.class);
    }

    public void downloadFile(File file, String buildId, String fileName) throws IOException {
        // Only the file name is URL-encoded; build and target IDs go into the path exactly as
        // given, here and in the other calls.
        apiClient.receiveFile("/api/devinit/build/" + buildId + "/file?name=" + StringUtils.encodeUrl(fileName)).toFile(file);
    }

    private static ApiClient createClient() throws Exception {
        String dpDgmanAddr = KioskCommonConfig.getDgmanAddr();
        String dpToken = KioskCommonConfig.getToken();
        String dpIdentityString = KioskCommonConfig.getIdentityString();
        // The property value is the identity and the token joined by a colon, e.g. identity K7 and
        // token abc give K7:abc.
        String token = dpIdentityString + ":" + dpToken;

        ApiClient apiClient = new ApiClient(dpDgmanAddr);
        apiClient.setCustomProperty("Device-Access-Token", token);
        return apiClient;
    }
}
