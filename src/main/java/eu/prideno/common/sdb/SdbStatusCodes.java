package eu.prideno.common.sdb;

/**
 * Status codes of database checks.
 */
public class SdbStatusCodes {
	public enum DatabaseStatus {
		Ok,
		NotFound,
	}

	public enum TableStatus {
		Ok,
		NotFound,
	}
}
