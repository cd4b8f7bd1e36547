package eu.prideno.common.sdb;

import java.io.IOException;

/**
 * A database transaction: statements made on its thread belong to it until it is committed or
 * rolled back. Closing it without a commit rolls it back.
 */
public interface DatabaseTransaction extends AutoCloseable {
	void commit() throws IOException;

	@Override
	void close() throws IOException;
}
