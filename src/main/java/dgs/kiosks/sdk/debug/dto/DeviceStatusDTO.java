package dgs.kiosks.sdk.debug.dto;

/**
 * Request of the debug API's "dev-status": forces status {@code register} of {@code device} to
 * {@code value}.
 */
public class DeviceStatusDTO {
	private String device;
	private String register;
	private boolean value;

	public String getDevice() {
		return device;
	}

	public String getRegister() {
		return register;
	}

	public boolean isValue() {
		return value;
	}
}
