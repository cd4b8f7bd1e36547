package eu.prideno.common.sdb;

import java.util.Map;

/**
 * A second cursor over a recordset: reads the row it is pointed at without moving the recordset.
 */
public class RecordRepointer implements Record {
	private final Recordset rs;
	private int rowIndex;

	public RecordRepointer(Recordset rs) {
		this.rs = rs;
	}

	/**
	 * Point at a row index of the recordset.
	 */
	public void point(int rowIndex) {
		this.rowIndex = rowIndex;
	}

	@Override
	public int getFieldCount() {
		return rs.getFieldCount();
	}

	@Override
	public RecordsetField getField(int index) {
		return rs.getField(index);
	}

	@Override
	public Map<String, RecordsetField> getFieldMap() {
		return rs.getFieldMap();
	}

	@Override
	public int getFieldIndex(String name) {
		return rs.getFieldIndex(name);
	}

	@Override
	public String getValue(int fieldIndex) {
		return rs.getValue(fieldIndex, rowIndex);
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public boolean exists() {
		return rowIndex >= 0 && rowIndex < rs.getRowCount();
	}
}
