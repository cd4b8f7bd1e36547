package eu.prideno.common.sdb;

import java.io.IOException;

/**
 * Reads the rows of a data source one by one; the record shows the row last read.
 */
public interface RecordReader extends Record, AutoCloseable {
	/**
	 * Read the next row.
	 *
	 * @return whether there was a row
	 */
	boolean next() throws IOException;

	@Override
	void close() throws IOException;
}
