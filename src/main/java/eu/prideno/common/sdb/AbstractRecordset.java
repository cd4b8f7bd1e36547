package eu.prideno.common.sdb;

/**
 * Base of the recordsets: field lookup through the field map and row existence by index.
 */
public abstract class AbstractRecordset implements Recordset {
	/**
	 * Retrieve field index by name, -1 for an unknown field.
	 */
	@Override
	public int getFieldIndex(String name) {
		RecordsetField field = getFieldMap().get(name);
		return field == null ? -1 : field.getIndex();
	}

	@Override
	public boolean exists() {
		return getRowIndex() >= 0 && getRowIndex() < getRowCount();
	}
}
