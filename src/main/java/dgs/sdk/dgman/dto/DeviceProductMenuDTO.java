package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A product menu file used by the device, as Base64 data.
 */
public class DeviceProductMenuDTO {
	private Integer productMenuId;
	private String hash;
	private DateTime created;
	private String data;

	public void setProductMenuId(Integer productMenuId) {
		this.productMenuId = productMenuId;
	}

	public void setHash(String hash) {
		this.hash = hash;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setData(String data) {
		this.data = data;
	}
}
