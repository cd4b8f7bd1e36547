package eu.prideno.db;

import eu.prideno.common.sdb.client.SdbClientConnection;

import java.io.IOException;

/**
 * Work run on the database once it is connected, such as a schema.
 */
public interface DatabaseRunnable
{

	/**
	 * Runs on the connection.
	 *
	 * @param db the connection
	 * @throws IOException on database errors
	 */
	void run(SdbClientConnection db) throws IOException;

}
