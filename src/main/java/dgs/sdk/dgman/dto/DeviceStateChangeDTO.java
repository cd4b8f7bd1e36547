/*
 * Records one change of a state value: the change's id, the state's id, its class and component,
 * the old and new value, a visibility flag and the time. Each setter stores its value as given.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of a device state value.
 */
public class DeviceStateChangeDTO {
	private Integer stateChangeId;
	private Integer stateId;
	private String stateClass;
	private String component;
	private String newValue;
	private String oldValue;
	/**
	 * visible is a boxed Boolean, so it has three cases: true, false, or null when never set.
	 */
	private Boolean visible;
	private DateTime created;

	public void setStateChangeId(Integer stateChangeId) {
		this.stateChangeId = stateChangeId;
	}

	public void setStateId(Integer stateId) {
		this.stateId = stateId;
	}

	public void setStateClass(String stateClass) {
		this.stateClass = stateClass;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setNewValue(String newValue) {
		this.newValue = newValue;
	}

	public void setOldValue(String oldValue) {
		this.oldValue = oldValue;
	}

	public void setVisible(Boolean visible) {
		this.visible = visible;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}
}
