package eu.prideno.common.sdb.client;

/**
 * Supported database management systems.
 */
public enum SdbManagementSystem {
	Postgres,
}
