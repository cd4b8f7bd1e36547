/*
 * Holds one container's daily state: count, sum, value, name and a date kept as a plain String,
 * set only through setters.
 */
package dgs.sdk.dgman.dto;

/**
 * A cash container's state taken once a day.
 */
public class DeviceCashSnapshotDTO {
	private Integer cashSnapshotId;
	private Integer count;
	private String name;
	private String date;
	private Integer sum;
	private Integer value;
	/**
	 * A String here, unlike the Integer container id in DeviceCashFlowDTO.
	 */
	private String cashContainer;

	public void setCashSnapshotId(Integer cashSnapshotId) {
		this.cashSnapshotId = cashSnapshotId;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDate(String date) {
		this.date = date;
	}

	public void setSum(Integer sum) {
		this.sum = sum;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setCashContainer(String cashContainer) {
		this.cashContainer = cashContainer;
	}
}
