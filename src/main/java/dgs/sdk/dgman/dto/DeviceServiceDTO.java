/*
 * Records one service visit: its id, the operator, a convoy flag, and when it was created and
 * terminated, each stored as given through its setter. All fields are objects, so any of them
 * stays null when never set.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A service visit on the device.
 */
public class DeviceServiceDTO {
	private Integer serviceId;
	private String operator;
	private Boolean convoy;
	private DateTime created;
	private DateTime terminated;

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public void setConvoy(Boolean convoy) {
		this.convoy = convoy;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setTerminated(DateTime terminated) {
		this.terminated = terminated;
	}
}
