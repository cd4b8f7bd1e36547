package dgs.sdk.dgman.dto;

/**
 * The current row of a transaction that changed, with its latest change id.
 */
public class DeviceTransactionChangeDTO {
	private Integer transactionChangeId;
	private DeviceTransactionDTO transaction;

	public void setTransactionChangeId(Integer transactionChangeId) {
		this.transactionChangeId = transactionChangeId;
	}

	public void setTransaction(DeviceTransactionDTO transaction) {
		this.transaction = transaction;
	}
}
