/*
 * Holds the server's answer about one device's sync: fifteen int fields, each named after a
 * DeviceSyncDTO list, and two lists of property and operator changes. With no setters and only the
 * implicit constructor, its fields get values only by reflection, as when
 * ApiClient.processApiRequest reads an answer into this class through Gson.
 */
package dgs.sdk.dgman.dto;

import java.util.List;

/**
 * The server's sync state of a device: the last id it holds of each table, and the changes it sends to the device.
 */
public class DeviceSyncStatusResponseDTO {
	/**
	 * The two lists stay null when the answer has no such key, so callers check them before
	 * iterating.
	 */
	private List<DevicePropertyChangeDTO> propertyChanges;
	private List<DeviceOperatorChangeDTO> operatorChanges;
	/**
	 * These fields are primitive int, so one the answer leaves out reads as 0 rather than null,
	 * and callers cannot tell an absent value from a real 0.
	 */
	private int lastTransaction;
	private int lastTransactionChange;
	private int lastCashFlow;
	private int lastTransactionCash;
	private int lastServiceCash;
	private int lastTransactionEvent;
	private int lastCashSnapshot;
	private int lastService;
	private int lastServiceOp;
	private int lastStateChange;
	private int lastAlert;
	private int lastReport;
	private int lastProductMenu;
	private int lastPropertyChange;
	private int lastOperatorChange;

	public List<DevicePropertyChangeDTO> getPropertyChanges() {
		return propertyChanges;
	}

	public List<DeviceOperatorChangeDTO> getOperatorChanges() {
		return operatorChanges;
	}

	public int getLastTransaction() {
		return lastTransaction;
	}

	public int getLastTransactionChange() {
		return lastTransactionChange;
	}

	public int getLastCashFlow() {
		return lastCashFlow;
	}

	public int getLastTransactionCash() {
		return lastTransactionCash;
	}

	public int getLastServiceCash() {
		return lastServiceCash;
	}

	public int getLastTransactionEvent() {
		return lastTransactionEvent;
	}

	public int getLastCashSnapshot() {
		return lastCashSnapshot;
	}

	public int getLastService() {
		return lastService;
	}

	public int getLastServiceOp() {
		return lastServiceOp;
	}

	public int getLastStateChange() {
		return lastStateChange;
	}

	public int getLastAlert() {
		return lastAlert;
	}

	public int getLastReport() {
		return lastReport;
	}

	public int getLastProductMenu() {
		return lastProductMenu;
	}

	public int getLastPropertyChange() {
		return lastPropertyChange;
	}

	public int getLastOperatorChange() {
		return lastOperatorChange;
	}
}
