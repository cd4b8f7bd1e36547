package dgs.sdk.dgman.dto;

/**
 * The part every device request to the management server carries: who sends it, and whether the
 * server must take it now.
 */
public abstract class DeviceBaseRequestDTO {
	private DeviceIdentityDTO deviceIdentity;
	private boolean forced;

	public void setDeviceIdentity(DeviceIdentityDTO deviceIdentity) {
		this.deviceIdentity = deviceIdentity;
	}

	public void setForced(boolean forced) {
		this.forced = forced;
	}
}
