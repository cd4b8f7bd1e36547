/*
 * Records one transaction with its money figures, product and terminal data, billing fields and
 * payment model. Each field is set through its own setter and stored unchanged, and with no
 * getters, code outside the class reads the values only by reflection. DeviceTransactionChangeDTO
 * nests a whole instance of this class.
 */
package dgs.sdk.dgman.dto;

import dgs.sdk.dgman.types.PayModel;

import eu.prideno.common.data.DateTime;

/**
 * A kiosk transaction as the device uploads it.
 */
public class DeviceTransactionDTO {
	private Integer transactionId;
	/**
	 * The five money figures are boxed Integer, so each may be null when not set, and the class
	 * does not relate them: cashIn 500 and cashOut 200 leave cashReported and the rest as set, not
	 * derived.
	 */
	private Integer cashReported;
	private Integer cashIn;
	private Integer cardIn;
	private Integer cashRequested;
	private Integer cashOut;
	private Integer productMenu;
	/**
	 * created, terminated and billingCreated are DateTime values, local time cut to the
	 * millisecond with no offset.
	 */
	private DateTime created;
	private DateTime terminated;
	private String transactionType;
	private String clientData;
	private String productData;
	private String productRef;
	private String terminalData;
	private String close;
	private String billingStatus;
	private String billingId;
	private String billingHash;
	private DateTime billingCreated;
	/**
	 * payModel is an enum, unlike the text fields before it, so only a PayModel constant or null
	 * fits.
	 */
	private PayModel payModel;

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public void setCashReported(Integer cashReported) {
		this.cashReported = cashReported;
	}

	public void setCashIn(Integer cashIn) {
		this.cashIn = cashIn;
	}

	public void setCardIn(Integer cardIn) {
		this.cardIn = cardIn;
	}

	public void setCashRequested(Integer cashRequested) {
		this.cashRequested = cashRequested;
	}

	public void setCashOut(Integer cashOut) {
		this.cashOut = cashOut;
	}

	public void setProductMenu(Integer productMenu) {
		this.productMenu = productMenu;
	}

	public void setCreated(DateTime created) {
		this.created = created;
	}

	public void setTerminated(DateTime terminated) {
		this.terminated = terminated;
	}

	public void setTransactionType(String transactionType) {
		this.transactionType = transactionType;
	}

	public void setClientData(String clientData) {
		this.clientData = clientData;
	}

	public void setProductData(String productData) {
		this.productData = productData;
	}

	public void setProductRef(String productRef) {
		this.productRef = productRef;
	}

	public void setTerminalData(String terminalData) {
		this.terminalData = terminalData;
	}

	public void setClose(String close) {
		this.close = close;
	}

	public void setBillingStatus(String billingStatus) {
		this.billingStatus = billingStatus;
	}

	public void setBillingId(String billingId) {
		this.billingId = billingId;
	}

	public void setBillingHash(String billingHash) {
		this.billingHash = billingHash;
	}

	public void setBillingCreated(DateTime billingCreated) {
		this.billingCreated = billingCreated;
	}

	public void setPayModel(PayModel payModel) {
		this.payModel = payModel;
	}
}
