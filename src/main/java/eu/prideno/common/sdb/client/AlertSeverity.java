package eu.prideno.common.sdb.client;

/**
 * Severity of an alert stored in the Alert table.
 */
public enum AlertSeverity {
	Error,
}
