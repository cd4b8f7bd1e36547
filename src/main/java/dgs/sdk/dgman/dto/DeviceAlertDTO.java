/*
 * Holds an alert's id, source component, class, text, severity and creation time, written only
 * through setters. Each field stays null until its setter runs.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * An alert raised on the device.
 */
public class DeviceAlertDTO {
	/**
	 * A boxed Integer, so an unset id stays null rather than 0.
	 */
	private Integer alertId;
	private String component;
	private String alertClass;
	private String text;
	private String severity;
	private DateTime created;

	public void setAlertId(Integer alertId) {
		this.alertId = alertId;
	}

	public void setComponent(String component) {
		this.component = component;
	}

	public void setAlertClass(String alertClass) {
		this.alertClass = alertClass;
	}

	public void setText(String text) {
		this.text = text;
	}

	public void setSeverity(String severity) {
		this.severity = severity;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}
}
