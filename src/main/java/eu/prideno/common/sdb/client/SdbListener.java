package eu.prideno.common.sdb.client;

/**
 * Receives every database operation of a client once it ends.
 */
@FunctionalInterface
public interface SdbListener {
	/**
	 * @param type    the kind of operation
	 * @param rows    rows read or changed (0 for DDL)
	 * @param millis  duration in milliseconds
	 * @param success false when the operation failed
	 */
	void operation(SdbOperationType type, long rows, long millis, boolean success);
}
