package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.Currency;
import java.util.Map;
import java.util.stream.IntStream;
import java.util.stream.Stream;

/**
 * The current row of a recordset or reader: its fields and values. Values are text; the typed
 * getters convert them through RecordValueConverter. Field names match case-insensitively.
 */
public interface Record {
	/**
	 * Get number of fields.
	 */
	int getFieldCount();

	/**
	 * Get field descriptor by index.
	 */
	RecordsetField getField(int index);

	/**
	 * Get the fields by name (case-insensitive).
	 */
	Map<String, RecordsetField> getFieldMap();

	/**
	 * Get field index by name.
	 */
	int getFieldIndex(String name);

	/**
	 * Get string value of the current row by field index.
	 */
	String getValue(int fieldIndex);

	/**
	 * Get current row index.
	 */
	int getRowIndex();

	/**
	 * Whether the current row exists.
	 */
	boolean exists();

	/**
	 * Get string value of the current row by field name, null for an unknown field.
	 */
	default String getValue(String fieldName) {
		RecordsetField field = getFieldMap().get(fieldName);
		return field == null ? null : getValue(field.getIndex());
	}

	default String getFieldName(int fieldIndex) {
		return getField(fieldIndex).getName();
	}

	/**
	 * Stream of the field descriptors in index order.
	 */
	default Stream<RecordsetField> streamFields() {
		return IntStream.range(0, getFieldCount()).mapToObj(this::getField);
	}

	/**
	 * Free-form information about the data source; none by default.
	 */
	default String getMeta() {
		return null;
	}

	default int getInteger(String fieldName) {
		return RecordValueConverter.getIntegerFromValue(getValue(fieldName));
	}

	default boolean getBoolean(String fieldName) {
		return RecordValueConverter.getBooleanFromValue(getValue(fieldName));
	}

	default Currency getCurrency(String fieldName) {
		return RecordValueConverter.getCurrencyFromValue(getValue(fieldName));
	}

	default Money getMoney(String fieldName) {
		return RecordValueConverter.getMoneyFromValue(getValue(fieldName));
	}

	default Money getMoney(int fieldIndex) {
		return RecordValueConverter.getMoneyFromValue(getValue(fieldIndex));
	}

	default DateTime getDateTime(String fieldName) {
		return RecordValueConverter.getDateTimeFromValue(getValue(fieldName));
	}
}
