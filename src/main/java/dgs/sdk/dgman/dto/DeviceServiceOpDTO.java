/*
 * Records one operation of a service visit, tied to that visit through serviceId, with its own id,
 * the operation text and its creation time. The fields have setters only, so code outside the
 * class reads them only by reflection.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * One operation done during a service visit.
 */
public class DeviceServiceOpDTO {
	private Integer serviceOpId;
	private Integer serviceId;
	private String operation;
	private DateTime created;

	public void setServiceOpId(Integer serviceOpId) {
		this.serviceOpId = serviceOpId;
	}

	public void setServiceId(Integer serviceId) {
		this.serviceId = serviceId;
	}

	public void setOperation(String operation) {
		this.operation = operation;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}
}
