package eu.prideno.common.sdb;

import java.util.Iterator;
import java.util.Spliterator;
import java.util.Spliterators;
import java.util.stream.Stream;
import java.util.stream.StreamSupport;

/**
 * API for data retrieved from databases or similar sources.
 */
public interface Recordset extends Record {
	/**
	 * Get number of rows in recordset.
	 */
	int getRowCount();

	/**
	 * Get string value by field and row indexes
	 *
	 * Note: do not change recordset position by this method.
	 */
	String getValue(int fieldIndex, int rowIndex);

	/**
	 * Get/manipulate current row index.
	 *
	 * Note: apart from loop constructs (next(), prior() cycles) consider this being read-only.
	 */
	void setRowIndex(int index);

	/**
	 * Is recordset empty.
	 */
	default boolean isEmpty() {
		return getRowCount() == 0;
	}

	/**
	 * Get recordset iterator.
	 */
	default Iterator<Record> iterate() {
		// Start before the first row, so the first next() lands on row 0.
		setRowIndex(-1);
		return new Iterator<Record>() {
			@Override
			public boolean hasNext() {
				// True while at least one row follows the current one.
				return getRowIndex() < getRowCount() - 1;
			}

			@Override
			public Record next() {
				// Call recordset method
				final boolean next = Recordset.this.next();
				// Return self if there is a row
				return next ? Recordset.this : null;
			}

		};
	}

	/**
	 * Get string array of all field-corresponding data.
	 *
	 * Should not be extensively used.
	 */
	@Deprecated
	default String[] getFieldData(int fieldIndex) {
		String[] values = new String[getRowCount()];
		for (int i = 0; i < getRowCount(); i++) {
			values[i] = getValue(fieldIndex, i);
		}
		return values;
	}

	/**
	 * Streams API.
	 *
	 * It is like basic 'iterate' method, but in 'modern' manner.
	 */
	default Stream<Record> stream() {
		// The row count is reported as the size. Every element is the same shared object, so
		// collected elements all show the recordset's final position.
		return StreamSupport.stream(Spliterators.spliterator(iterate(), getRowCount(), //
				Spliterator.IMMUTABLE //
						| Spliterator.NONNULL //
		), false);
	}

	/**
	 * Move to the next row.
	 *
	 * @return whether the new current row exists
	 */
	default boolean next() {
		// The index is not clamped. Moving past the last row leaves it equal to the row count, and
		// exists() then reports false.
		setRowIndex(getRowIndex() + 1);
		return exists();
	}

	/**
	 * Move to the previous row.
	 */
	default void prior() {
		setRowIndex(getRowIndex() - 1);
	}

	/**
	 * End of file -- alias for 'not exists' check.
	 */
	default boolean eof() {
		// True once the index reaches the row count.
		return getRowIndex() >= getRowCount();
	}

	/**
	 * Create a wrapper around this recordset and reset this recordset
	 * to its first row.
	 * 
	 * @return new wrapper object
	 */
	default WrappedRecordset wrap() {
		// The wrapper records the field and row counts at this moment. This recordset is then
		// reset to row 0.
		WrappedRecordset wrappedRecordset = new WrappedRecordset(this);
		setRowIndex(0);
		return wrappedRecordset;
	}

	/**
	 * Set current row index to last one.
	 */
	default void last() {
		// On an empty recordset this sets the index to -1.
		setRowIndex(getRowCount() - 1);
	}

	/**
	 * Set current row index to first one.
	 */
	default void first() {
		setRowIndex(0);
	}

	/**
	 * Send the whole recordset to console.
	 * Simple and rather unformatted. Good for demos or testing.
	 */
	default void print() {
		StringBuilder sb = new StringBuilder();
		for(int fieldIndex = 0; fieldIndex < getFieldCount(); fieldIndex++) {
			if(fieldIndex > 0)
				sb.append(",");
			sb.append("<").append(getFieldName(fieldIndex)).append(">");
		}
		System.out.println(sb.toString());

		for(int rowIndex = 0; rowIndex<getRowCount();rowIndex++) {
			sb = new StringBuilder();
			for(int fieldIndex = 0; fieldIndex < getFieldCount(); fieldIndex++) {
				if(fieldIndex > 0)
					sb.append(",");
				// Values are joined with commas without quoting. A null value prints as "null".
				sb.append(getValue(fieldIndex, rowIndex));
			}
			System.out.println(sb.toString());
		}
	}
}
