/*
 * Bundles sixteen lists of device records in one object, on top of what DeviceBaseRequestDTO
 * carries. Each getter returns the stored list itself, not a copy, so changes made through it show
 * in the DTO, and each setter keeps the caller's own list. Fifteen of the lists pair by name with
 * a last-id field in DeviceSyncStatusResponseDTO, such as transactions with lastTransaction;
 * cashContainers has no such field.
 */
package dgs.sdk.dgman.dto;

import java.util.List;

/**
 * The device's rows past the server's cursors, one list a table (null where the table is missing).
 */
public class DeviceSyncDTO extends DeviceBaseRequestDTO {
	/**
	 * A setter given null puts its list back to null, so a reader must check each getter's result
	 * before iterating.
	 */
	private List<DeviceTransactionDTO> transactions;
	/**
	 * Each entry wraps a whole DeviceTransactionDTO with its change id, so a changed transaction
	 * is carried in full, not as a difference.
	 */
	private List<DeviceTransactionChangeDTO> transactionChanges;
	private List<DeviceCashFlowDTO> cashFlow;
	/**
	 * transactionCash and serviceCash hold the same per-container figures, keyed by transaction
	 * and by service visit respectively.
	 */
	private List<DeviceTransactionCashDTO> transactionCash;
	private List<DeviceServiceCashDTO> serviceCash;
	private List<DeviceTransactionEventDTO> transactionEvents;
	private List<DeviceCashContainerDTO> cashContainers;
	private List<DeviceCashSnapshotDTO> cashSnapshots;
	private List<DeviceServiceDTO> services;
	/**
	 * serviceOps entries point at their visit only through serviceId; nothing here checks that a
	 * matching entry exists in services.
	 */
	private List<DeviceServiceOpDTO> serviceOps;
	private List<DeviceStateChangeDTO> stateChanges;
	private List<DeviceAlertDTO> alerts;
	private List<DeviceReportDTO> reports;
	private List<DeviceProductMenuDTO> productMenus;
	/**
	 * propertyChanges and operatorChanges use the same DTO types as the two lists in
	 * DeviceSyncStatusResponseDTO, so one type serves both directions.
	 */
	private List<DevicePropertyChangeDTO> propertyChanges;
	private List<DeviceOperatorChangeDTO> operatorChanges;

	public List<DeviceTransactionDTO> getTransactions() {
		return transactions;
	}

	public void setTransactions(List<DeviceTransactionDTO> transactions) {
		this.transactions = transactions;
	}

	public List<DeviceTransactionChangeDTO> getTransactionChanges() {
		return transactionChanges;
	}

	public void setTransactionChanges(List<DeviceTransactionChangeDTO> transactionChanges) {
		this.transactionChanges = transactionChanges;
	}

	public List<DeviceCashFlowDTO> getCashFlow() {
		return cashFlow;
	}

	public void setCashFlow(List<DeviceCashFlowDTO> cashFlow) {
		this.cashFlow = cashFlow;
	}

	public List<DeviceTransactionCashDTO> getTransactionCash() {
		return transactionCash;
	}

	public void setTransactionCash(List<DeviceTransactionCashDTO> transactionCash) {
		this.transactionCash = transactionCash;
	}

	public List<DeviceServiceCashDTO> getServiceCash() {
		return serviceCash;
	}

	public void setServiceCash(List<DeviceServiceCashDTO> serviceCash) {
		this.serviceCash = serviceCash;
	}

	public List<DeviceTransactionEventDTO> getTransactionEvents() {
		return transactionEvents;
	}

	public void setTransactionEvents(List<DeviceTransactionEventDTO> transactionEvents) {
		this.transactionEvents = transactionEvents;
	}

	public List<DeviceCashContainerDTO> getCashContainers() {
		return cashContainers;
	}

	public void setCashContainers(List<DeviceCashContainerDTO> cashContainers) {
		this.cashContainers = cashContainers;
	}

	public List<DeviceCashSnapshotDTO> getCashSnapshots() {
		return cashSnapshots;
	}

	public void setCashSnapshots(List<DeviceCashSnapshotDTO> cashSnapshots) {
		this.cashSnapshots = cashSnapshots;
	}

	public List<DeviceServiceDTO> getServices() {
		return services;
	}

	public void setServices(List<DeviceServiceDTO> services) {
		this.services = services;
	}

	public List<DeviceServiceOpDTO> getServiceOps() {
		return serviceOps;
	}

	public void setServiceOps(List<DeviceServiceOpDTO> serviceOps) {
		this.serviceOps = serviceOps;
	}

	public List<DeviceStateChangeDTO> getStateChanges() {
		return stateChanges;
	}

	public void setStateChanges(List<DeviceStateChangeDTO> stateChanges) {
		this.stateChanges = stateChanges;
	}

	public List<DeviceAlertDTO> getAlerts() {
		return alerts;
	}

	public void setAlerts(List<DeviceAlertDTO> alerts) {
		this.alerts = alerts;
	}

	public List<DeviceReportDTO> getReports() {
		return reports;
	}

	public void setReports(List<DeviceReportDTO> reports) {
		this.reports = reports;
	}

	public List<DeviceProductMenuDTO> getProductMenus() {
		return productMenus;
	}

	public void setProductMenus(List<DeviceProductMenuDTO> productMenus) {
		this.productMenus = productMenus;
	}

	public List<DevicePropertyChangeDTO> getPropertyChanges() {
		return propertyChanges;
	}

	public void setPropertyChanges(List<DevicePropertyChangeDTO> propertyChanges) {
		this.propertyChanges = propertyChanges;
	}

	public List<DeviceOperatorChangeDTO> getOperatorChanges() {
		return operatorChanges;
	}

	public void setOperatorChanges(List<DeviceOperatorChangeDTO> operatorChanges) {
		this.operatorChanges = operatorChanges;
	}
}
