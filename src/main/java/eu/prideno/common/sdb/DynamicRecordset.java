/*
 * Builds an in-memory recordset whose cells are all text. Fields come first, then rows: addRow
 * appends an array as wide as the current field count, and each addCell fills the next slot of the
 * last row. The typed addCell overloads turn their value into text, keeping null as null for Money
 * and DateTime. Reads go through the current row index, which starts at zero and moves only
 * through setRowIndex.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.ArrayList;
import java.util.List;
import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * In-memory recordset built row by row: add the fields, then for each row addRow() and one
 * addCell() per field in field order. Building does not move the current row.
 */
public class DynamicRecordset extends AbstractRecordset {
	/**
	 * Case-insensitive, so "Name" and "NAME" find the same field; a repeated name replaces the map
	 * entry while the list keeps both.
	 */
	private final NavigableMap<String, RecordsetField> fieldMap = new TreeMap<>(String::compareToIgnoreCase);
	private final List<RecordsetField> fields = new ArrayList<>();
	private final List<String[]> rows = new ArrayList<>();
	/**
	 * Next slot to fill in the last row; reset by addRow.
	 */
	private int cellIndex = 0;
	private int rowIndex = 0;

	public void addField(String name) {
		RecordsetField field = new RecordsetField(fields.size(), name, RecordsetFieldType.StringField);
		fields.add(field);
		fieldMap.put(name, field);
	}

	/**
	 * Start a new row; the following addCell calls fill it.
	 */
	public void addRow() {
		// The width is fixed now, so every field must be added before the first row or later
		// fields have no slot in it.
		rows.add(new String[fields.size()]);
		cellIndex = 0;
	}

	public void addCell(String value) {
		// Needs an addRow first, since with no rows get(-1) throws; a cell past the row's width
		// throws ArrayIndexOutOfBoundsException.
		rows.get(rows.size() - 1)[cellIndex++] = value;
	}

	public void addCell(int value) {
		addCell(String.valueOf(value));
	}

	public void addCell(boolean value) {
		addCell(String.valueOf(value));
	}

	public void addCell(Money value) {
		addCell(value == null ? null : value.toString());
	}

	public void addCell(DateTime value) {
		addCell(value == null ? null : value.toString());
	}

	@Override
	public int getRowCount() {
		return rows.size();
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		return rows.get(rowIndex)[fieldIndex];
	}

	@Override
	public void setRowIndex(int index) {
		// No bounds check here; exists() tells whether the index falls inside the rows.
		rowIndex = index;
	}

	@Override
	public int getFieldCount() {
		return fields.size();
	}

	@Override
	public RecordsetField getField(int index) {
		return fields.get(index);
	}

	@Override
	public NavigableMap<String, RecordsetField> getFieldMap() {
		return fieldMap;
	}

	@Override
	public String getValue(int fieldIndex) {
		return getValue(fieldIndex, rowIndex);
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}
}
