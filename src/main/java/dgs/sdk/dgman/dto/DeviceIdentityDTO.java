package dgs.sdk.dgman.dto;

/**
 * The device's id as the management server knows it.
 */
public class DeviceIdentityDTO {
	private final String deviceId;

	public DeviceIdentityDTO(String deviceId) {
		this.deviceId = deviceId;
	}
}
