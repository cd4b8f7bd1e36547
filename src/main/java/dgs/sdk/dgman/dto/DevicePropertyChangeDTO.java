/*
 * Records one change of a property: the change's id, the property's id, the key and value before
 * and after, and when it was made. Values come in through setters only, and with no getters, code
 * outside the class can read them back only by reflection, as Gson does.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of a device property.
 */
public class DevicePropertyChangeDTO {
	private Integer propertyChangeId;
	private Integer propertyId;
	private String oldKey;
	private String newKey;
	private String oldValue;
	private String newValue;
	private DateTime created;

	public void setPropertyChangeId(Integer propertyChangeId) {
		this.propertyChangeId = propertyChangeId;
	}

	public void setPropertyId(Integer propertyId) {
		this.propertyId = propertyId;
	}

	public void setOldKey(String oldKey) {
		this.oldKey = oldKey;
	}

	public void setNewKey(String newKey) {
		this.newKey = newKey;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}
}
