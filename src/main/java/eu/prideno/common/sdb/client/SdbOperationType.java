package eu.prideno.common.sdb.client;

/**
 * Kinds of database operations reported to listeners.
 */
public enum SdbOperationType {
	/**
	 * Schema changes: databases, tables, fields, indexes.
	 */
	DDL,
	SELECT,
	INSERT,
	UPDATE,
	DELETE,
	/**
	 * Any other command, transaction control included.
	 */
	COMMAND,
}
