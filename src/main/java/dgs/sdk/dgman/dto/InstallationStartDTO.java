package dgs.sdk.dgman.dto;

import java.util.List;

/**
 * The device-init API's answer to the start of a build's installation.
 */
public class InstallationStartDTO {
	private int installationId;
	private String id;
	private String target;
	private List<String> files;

	public int getInstallationId() {
		return installationId;
	}

	public String getId() {
		return id;
	}

	public String getTarget() {
		return target;
	}

	public List<String> getFiles() {
		return files;
	}
}
