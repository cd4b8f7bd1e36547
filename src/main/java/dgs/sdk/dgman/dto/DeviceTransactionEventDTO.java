/*
 * Records one event of a transaction, linked to it by transactionId, with its own id, the event
 * text and its creation time. Each setter stores its value unchanged, and any field left unset
 * stays null.
 */
package dgs.sdk.dgman.dto;

import eu.prideno.common.data.DateTime;

/**
 * An event in the course of a transaction.
 */
public class DeviceTransactionEventDTO {
	private Integer transactionEventId;
	private Integer transactionId;
	private String event;
	private DateTime created;

	public void setTransactionEventId(Integer transactionEventId) {
		this.transactionEventId = transactionEventId;
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public void setEvent(String event) {
		this.event = event;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}
}
