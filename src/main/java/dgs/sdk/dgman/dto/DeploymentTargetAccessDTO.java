package dgs.sdk.dgman.dto;

/**
 * A deployment target the device may be assigned to, as the device-init API lists it.
 */
public class DeploymentTargetAccessDTO {
	private String id;
	private String name;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
