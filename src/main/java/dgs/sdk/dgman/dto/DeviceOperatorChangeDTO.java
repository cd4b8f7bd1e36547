/*
 * Carries one operator change. Operator id, name, display name, secret and role have both getters
 * and setters. The change id and the creation and deletion times have setters only. pendingChange
 * has only a getter.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * A change of an operator: uploaded by the device, and sent by the server with its pending change.
 */
public class DeviceOperatorChangeDTO {
	private Integer operatorChangeId;
	private Integer operatorId;
	private String name;
	private String displayName;
	/**
	 * Held and returned exactly as set; this class neither transforms nor masks it.
	 */
	private String secret;
	private String role;
	private DateTime created;
	/**
	 * Stays null unless set, so an operator without a deletion time leaves it empty.
	 */
	private DateTime deleted;
	private String pendingChange;

	public void setOperatorChangeId(Integer operatorChangeId) {
		this.operatorChangeId = operatorChangeId;
	}

	public Integer getOperatorId() {
		return operatorId;
	}

	public void setOperatorId(Integer operatorId) {
		this.operatorId = operatorId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getSecret() {
		return secret;
	}

	public void setSecret(String secret) {
		this.secret = secret;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setDeleted(DateTime deleted) {
		this.deleted = deleted;
	}

	/**
	 * With no setter in this class, this returns null unless the field is filled some other way.
	 */
	public String getPendingChange() {
		return pendingChange;
	}
}
