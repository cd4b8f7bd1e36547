/*
 * Holds a whole table in memory as column-major string arrays, data[field][row], with field
 * descriptors and a case-insensitive name map built at construction. The row count is the length
 * of the first column, and the cursor is a plain index checked against it. The arrays passed in
 * are kept rather than copied, so setValue and addRows also change the caller's arrays.
 */
package eu.prideno.common.sdb;

import java.util.NavigableMap;
import java.util.TreeMap;

/**
 * Recordset starter snippet with very basic implementations. Does not
 * communicate with any data source, therefore, this instances are entirely and
 * fully in memory.
 *
 */
public class StaticRecordset extends AbstractRecordset {
	/**
	 * Keys compare ignoring case, so "Name" and "NAME" find the same field; a later name that
	 * differs only by case replaces the earlier entry.
	 */
	private final NavigableMap<String, RecordsetField> fieldMap = new TreeMap<String, RecordsetField>(String::compareToIgnoreCase);
	private RecordsetField[] fields = null;
	private String[][] data = null;
	private String meta = "";
	int rowCount = 0;
	int rowIndex = 0;
	int colCount = 0;

	public StaticRecordset(String[] fields, String[][] data) {
		RecordsetField rsa[] = new RecordsetField[fields.length];
		for(int i=0;i<fields.length;i++) {
			rsa[i] = new RecordsetField(i, fields[i], RecordsetFieldType.StringField);
			this.fieldMap.put(fields[i], rsa[i]);
		}
		
		this.fields = rsa;
		this.data = data;

		this.colCount = fields.length;
		this.rowCount = colCount > 0 ? data[0].length : 0;
	}

	public StaticRecordset(RecordsetField[] fields, String[][] data) {
		this.fields = fields;
		this.data = data;

		// Indexes come from the given RecordsetField objects, not from their array positions, and
		// getFieldIndex returns them as stored.
		for(RecordsetField rf : fields)
			this.fieldMap.put(rf.getName(), rf);
		this.colCount = fields.length;
		this.rowCount = colCount > 0 ? data[0].length : 0;
	}

	public StaticRecordset(String[] columns, String[][] data, String meta) {
		this(columns, data);
		this.meta = meta;
	}

	public StaticRecordset(RecordsetField[] columns, String[][] data, String meta) {
		this(columns, data);
		this.meta = meta;
	}

	/**
	 * Retrieve field index by name.
	 */
	@Override
	public int getFieldIndex(String name) {
		// For an unknown name the map returns null, so this throws NullPointerException.
		return getFieldMap().get(name).getIndex();
	}

	/**
	 * datanew needs at least colCount columns in the same column-major layout; with 2 existing
	 * rows and 3 new ones each column grows to 5, and rowCount becomes 5.
	 */
	public void addRows(String[][] datanew) {
		for(int i = 0; i < colCount; i++) {
			String[] dataold = data[i];
			data[i] = new String[dataold.length + datanew[i].length];
			System.arraycopy(dataold, 0, data[i], 0, dataold.length);
			System.arraycopy(datanew[i], 0, data[i], dataold.length, datanew[i].length);
		}
		rowCount = colCount > 0 ? data[0].length : 0;
	}

	public void setValue(int fieldIndex, int rowIndex, String value) {
		data[fieldIndex][rowIndex] = value;
	}

	@Override
	public String getValue(int fieldIndex) {
		return data[fieldIndex][rowIndex];
	}

	@Override
	public int getRowCount() {
		return rowCount;
	}

	@Override
	public int getFieldCount() {
		return colCount;
	}

	@Override
	public String getMeta() {
		return meta;
	}

	@Override
	public RecordsetField getField(int index) {
		return fields[index];
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		return data[fieldIndex][rowIndex];
	}

	@Override
	public int getRowIndex() {
		return rowIndex;
	}

	@Override
	public void setRowIndex(int index) {
		rowIndex = index;
	}

	@Override
	public NavigableMap<String, RecordsetField> getFieldMap() {
		return fieldMap;
	}

	@Override
	public boolean exists() {
		return getRowIndex() < getRowCount();
	}
}
