/*
 * Shows another recordset with its rows reversed: position i reads source row count - 1 - i. Field
 * metadata, name lookup and exists() pass straight to the source.
 */
package eu.prideno.common.sdb;

import java.util.Map;

public class ReversedRecordset extends AbstractRecordset {
	private final Recordset rs;
	private int rowIndex = 0;

	public ReversedRecordset(Recordset rs) {
		this.rs = rs;
		// Puts the source on its last row, matching this view's starting position 0.
		rs.setRowIndex(rs.getRowCount() - 1);
	}

	@Override
	public RecordsetField getField(int index) {
		return rs.getField(index);
	}

	@Override
	public String getValue(int fieldIndex) {
		return rs.getValue(fieldIndex);
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		return rs.getValue(fieldIndex, rs.getRowCount() - rowIndex - 1);
	}

	@Override
	public int getRowCount() {
		return rs.getRowCount();
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public void setRowIndex(int index) {
		rowIndex = index;
		// With 3 rows, position 0 moves the source to row 2 and position 3 moves it to 3, past its
		// end; position -1 also maps to 3.
		if(index >= rs.getRowCount())
			rs.setRowIndex(rs.getRowCount());
		else
			rs.setRowIndex(rs.getRowCount() - index - 1);
	}

	@Override
	public int getFieldCount() {
		return rs.getFieldCount();
	}

	public Recordset getRecordset() {
		return rs;
	}

	@Override
	public Map<String, RecordsetField> getFieldMap() {
		return rs.getFieldMap();
	}

	@Override
	public boolean exists() {
		return rs.exists();
	}

	/**
	 * Retrieve field index by name.
	 */
	@Override
	public int getFieldIndex(String name) {
		return rs.getFieldIndex(name);
	}
}
