/*
 * Holds one cash container's id, name, capacity, count, sum and value, plus two web component
 * strings. It is filled only through setters and has no getters.
 */
package dgs.sdk.dgman.dto;

/**
 * The current state of a cash container.
 */
public class DeviceCashContainerDTO {
	/**
	 * The numbers are boxed, so any left unset stay null instead of 0.
	 */
	private Integer cashContainerId;
	private Integer capacity;
	private Integer count;
	private String name;
	private Integer sum;
	private Integer value;
	/**
	 * Kept as a String, unlike the numeric fields above.
	 */
	private String webComponentIndex;
	private String webComponentClass;

	public void setCashContainerId(Integer cashContainerId) {
		this.cashContainerId = cashContainerId;
	}

	public void setCapacity(Integer capacity) {
		this.capacity = capacity;
	}

	public void setCount(Integer count) {
		this.count = count;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSum(Integer sum) {
		this.sum = sum;
	}

	public void setValue(Integer value) {
		this.value = value;
	}

	public void setWebComponentIndex(String webComponentIndex) {
		this.webComponentIndex = webComponentIndex;
	}

	public void setWebComponentClass(String webComponentClass) {
		this.webComponentClass = webComponentClass;
	}
}
