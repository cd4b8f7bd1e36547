package eu.prideno.db;

import eu.prideno.common.sdb.Record;

import java.io.IOException;

/**
 * Retrieves a record from a database table
 */
@FunctionalInterface
public interface RecordGetter
{

	/**
	 * Retrieves a record from the given database table.
	 * @param tableName the name of the table
	 * @return the record
	 * @throws IOException on I/O Errors
	 */
	Record get(String tableName) throws IOException;

}
