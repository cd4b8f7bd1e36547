/*
 * Records one cash container's figures for one transaction, linked by transactionId and
 * cashContainerId: counts and sums before, after and changed, what was added and given back, plus
 * currency, name and value. Setters store each boxed value as given, so any field can stay null.
 */
package dgs.sdk.dgman.dto;

/**
 * What a transaction changed in one cash container.
 */
public class DeviceTransactionCashDTO {
	/**
	 * No setter ties the figures together: countChange, sumChange and the added and given-back
	 * values are stored as passed, so with sumBefore 500 and sumAfter 700, sumChange still holds
	 * whatever was set rather than a computed 200.
	 */
	private Integer countAfter;
	private Integer countBefore;
	private Integer countChange;
	private String currency;
	private String name;
	private Integer sumAfter;
	private Integer sumBefore;
	private Integer sumChange;
	private Integer sumAdded;
	private Integer sumGivenBack;
	private Integer countAdded;
	private Integer countGivenBack;
	private Integer transactionId;
	private Integer cashContainerId;
	private Integer value;
	private Integer transactionCashId;

	public void setCountAfter(Integer countAfter) {
		this.countAfter = countAfter;
	}

	public void setCountBefore(Integer countBefore) {
		this.countBefore = countBefore;
	}

	public void setCountChange(Integer countChange) {
		this.countChange = countChange;
	}

	public void setCurrency(String currency) {
		this.currency = currency;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSumAfter(Integer sumAfter) {
		this.sumAfter = sumAfter;
	}

	public void setSumBefore(Integer sumBefore) {
		this.sumBefore = sumBefore;
	}

	public void setSumChange(Integer sumChange) {
		this.sumChange = sumChange;
	}

	public void setSumAdded(Integer sumAdded) {
		this.sumAdded = sumAdded;
	}

	public void setSumGivenBack(Integer sumGivenBack) {
		this.sumGivenBack = sumGivenBack;
	}

	public void setCountAdded(Integer countAdded) {
		this.countAdded = countAdded;
	}

	public void setCountGivenBack(Integer countGivenBack) {
		this.countGivenBack = countGivenBack;
	}

	public void setTransactionId(Integer transactionId) {
		this.transactionId = transactionId;
	}

	public void setCashContainerId(Integer cashContainerId) {
		this.cashContainerId = cashContainerId;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setTransactionCashId(Integer transactionCashId) {
		this.transactionCashId = transactionCashId;
	}
}
