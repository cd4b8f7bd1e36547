/*
 * Records one movement of cash: the container by id and by name, the change, the linked service
 * and transaction ids, a value and a creation time. It is written only through setters.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * One movement of cash in or out of a cash container.
 */
public class DeviceCashFlowDTO {
	private Integer cashFlowId;
	/**
	 * Refers to the container by its Integer id, while DeviceCashSnapshotDTO keeps it as a String.
	 */
	private Integer cashContainer;
	private String cashContainerName;
	/**
	 * A boxed Integer, so null means unset, which differs from a change of zero.
	 */
	private Integer change;
	private DateTime created;
	private Integer service;
	private Integer transaction;
	private Integer value;

	public void setCashFlowId(Integer cashFlowId) {
		this.cashFlowId = cashFlowId;
	}

	public void setCashContainer(Integer cashContainer) {
		this.cashContainer = cashContainer;
	}

	public void setCashContainerName(String cashContainerName) {
		this.cashContainerName = cashContainerName;
	}

	public void setChange(Integer change) {
		this.change = change;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setService(Integer service) {
		this.service = service;
	}

	public void setTransaction(Integer transaction) {
		this.transaction = transaction;
	}

	public void setValue(Integer value) {
		this.value = value;
	}
}
