/*
 * Lays computed columns and a row order over a source recordset without changing the source's
 * data. A position is mapped to a source row through order, and setRowIndex moves the source
 * cursor to that mapped row, so single-argument reads of source fields follow the sort. Extra
 * columns are stored by source row, so they stay aligned after sort or removeSort. Name lookups
 * use a lazily built case-insensitive map, which addField and replaceFieldData update.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.BiFunction;
import java.util.function.Function;

public class WrappedRecordset implements Recordset {
	private final int originalRows;
	/**
	 * Fields with an index at or above originalFieldCount are the extra ones held here.
	 */
	private final int originalFieldCount;
	private final Recordset source;
	private List<RecordsetField> extraFields;
	private Map<String, RecordsetField> fieldMap;
	/**
	 * One array per extra field, indexed by source row rather than by position.
	 */
	private List<String[]> extraColumns;
	private int[] order; // row order, if sorting is applied
	private int rowIndex;

	public WrappedRecordset(Recordset source) {
		this.source = source;
		this.originalFieldCount = source.getFieldCount();
		this.originalRows = source.getRowCount();
	}

	@Override
	public Map<String, RecordsetField> getFieldMap() {
		makeFieldMap();
		return fieldMap;
	}

	public Recordset getSource() {
		return source;
	}

	/**
	 * Adds a computed copy of the named field at index getFieldCount(), with the same name and
	 * type, and points the name map at it. With fields a and b, replacing a adds field 2 named a:
	 * getFieldIndex("a") then returns 2, while index 0 still reads the source value.
	 */
	public void replaceFieldData(String name, BiFunction<Record, String, String> valueChange) {
		makeFieldMap();
		makeExtraFields();

		RecordsetField originalField = fieldMap.get(name);
		int originalFieldIndex = originalField.getIndex();
		RecordsetField newField = new RecordsetField(getFieldCount(), originalField.getName(),
				originalField.getFieldType());
		int rowCount = getRowCount();
		String[] newColumn = new String[rowCount];
		// Each position is visited with the cursor moved there, and its result is stored at the
		// mapped source row. The field is registered only after the loop, so the function cannot
		// read its own column, and the cursor is left on the last position.
		for(int ri = 0; ri < rowCount; ri++) {
			setRowIndex(ri);
			newColumn[getEffectiveRowIndex(ri)] = valueChange.apply(this, getValue(originalFieldIndex));
		}

		extraFields.add(newField);
		fieldMap.put(name, newField);
		extraColumns.add(newColumn);
	}

	public void addField(String name, Function<Record, String> values) {
		addField(name, RecordsetFieldType.StringField, values);
	}

	public void addField(String name, RecordsetFieldType fieldType, Function<Record, String> values) {
		makeFieldMap();
		makeExtraFields();

		// The index is taken before extraFields grows, so it equals the field's place in getField.
		RecordsetField newField = new RecordsetField(getFieldCount(), name, fieldType);

		int rowCount = getRowCount();
		String[] newColumn = new String[rowCount];
		for(int ri = 0; ri < rowCount; ri++) {
			setRowIndex(ri);
			newColumn[getEffectiveRowIndex(ri)] = values.apply(this);
		}

		extraFields.add(newField);
		fieldMap.put(name, newField);
		extraColumns.add(newColumn);
	}

	private void makeExtraFields() {
		if(extraColumns == null) {
			extraColumns = new ArrayList<String[]>();
		}
		if(extraFields == null) {
			extraFields = new ArrayList<RecordsetField>();
		}
	}

	/**
	 * Built once from all current fields; afterwards it is only updated by addField and
	 * replaceFieldData, never rebuilt.
	 */
	private void makeFieldMap() {
		if(fieldMap == null) {
			fieldMap = new TreeMap<>(String::compareToIgnoreCase);
			for(int fieldIndex = 0; fieldIndex < getFieldCount(); fieldIndex++) {
				RecordsetField field = getField(fieldIndex);
				fieldMap.put(field.getName(), field);
			}
		}
	}

	/**
	 * Sort rows by values of the given field.
	 */
	public void sort(int fieldIndex) {
		sort((a, b) -> {
			return compareField(fieldIndex, a, b);
		});
	}

	/**
	 * A null value sorts first, and values of different classes are compared by their text.
	 * Strings compare lexicographically, so "10" sorts before "9".
	 */
	private int compareField(int fieldIndex, Record ra, Record rb) {
		if(ra == rb) {
			return 0;
		}
		Object a = ra.getValue(fieldIndex);
		Object b = rb.getValue(fieldIndex);
		if(a == null)
			return -1;
		if(b == null)
			return 1;
		if(a.getClass() != b.getClass()) {
			a = a.toString();
			b = b.toString();
			if(a == null)
				return -1;
			if(b == null)
				return 1;
		}
		if(//
		(Integer.class.isInstance(a) || int.class.isInstance(a)) //
		) {
			return Integer.compare((Integer) a, (Integer) b);
		}
		if(//
		(Long.class.isInstance(a) || long.class.isInstance(a)) //
		) {
			return Long.compare((Long) a, (Long) b);
		}
		if(//
		(DateTime.class.isInstance(a)) //
		) {
			return DateTime.compare((DateTime) a, (DateTime) b);
		}
		if(String.class.isInstance(a)) {
			return ((String) a).compareTo((String) b);
		}
		throw new RuntimeException("Not comparable types " + a.getClass().getSimpleName() + " and "
				+ b.getClass().getSimpleName());
	}

	private Comparator<Record> sortComparator = null;
	private RecordRepointer sortPointer = null;

	/**
	 * Lomuto partition over positions begin..end, using the row at position end as pivot; only
	 * entries of order are swapped, never source data. For values 3,1,2 at positions 0..2, only 1
	 * is <= 2, so it moves to position 0 and the pivot swaps into position 1, giving 1,2,3 and
	 * returning 1.
	 */
	private int partition(int begin, int end) {
		int pivot = end;
		int i = (begin - 1);

		for(int j = begin; j < end; j++) {
			// Positions: setRowIndex and the pointer map them through order[] once.
			setRowIndex(j);
			sortPointer.point(pivot);
			if(sortComparator.compare(this, sortPointer) <= 0) {
				i++;

				int swapTemp = order[i];
				order[i] = order[j];
				order[j] = swapTemp;
			}
		}

		int swapTemp = order[i + 1];
		order[i + 1] = order[end];
		order[end] = swapTemp;

		return i + 1;
	}

	private void quickSort(int begin, int end) {
		if(begin < end) {
			int p = partition(begin, end);

			quickSort(begin, p - 1);
			quickSort(p + 1, end);
		}
	}

	public void removeSort() {
		order = null;
	}

	/**
	 * Sort method with comparator.
	 */
	public void sort(Comparator<Record> comparator) {
		this.sortComparator = comparator;
		// An existing order is reused, so sorting again rearranges the previous result rather than
		// the source order.
		if(order == null) {
			order = new int[getRowCount()];
			for(int i = 0; i < order.length; i++) {
				order[i] = i;
			}
		}
		if(sortPointer == null) {
			sortPointer = new RecordRepointer(this);
		}

		int begin = 0;
		// Partitioning moves the cursor, so after sorting it rests on the last position that
		// partition visited.
		int end = getRowCount() - 1;
		if(begin < end) {
			int partitionIndex = partition(begin, end);

			quickSort(begin, partitionIndex - 1);
			quickSort(partitionIndex + 1, end);
		}

	}

	@Override
	public int getRowIndex() {
		// The position passed to setRowIndex; with order {2,0,1}, position 0 shows source row 2.
		return rowIndex;
	}

	@Override
	public int getRowCount() {
		return source.getRowCount();
	}

	@Override
	public String getValue(int fieldIndex, int rowIndex) {
		// Maps the position through order before choosing between a source field and an extra
		// column; with no extra columns, an index past the source fields gives null.
		rowIndex = getEffectiveRowIndex(rowIndex);
		if(fieldIndex < originalFieldCount) {
			return source.getValue(fieldIndex, rowIndex);
		}
		if(extraColumns != null) {
			return extraColumns.get(fieldIndex - originalFieldCount)[rowIndex];
		}
		return null;
	}

	@Override
	public void setRowIndex(int index) {
		rowIndex = index;
		source.setRowIndex(getEffectiveRowIndex(index));
	}

	@Override
	public int getFieldCount() {
		int fieldCount = originalFieldCount;
		if(extraFields != null) {
			fieldCount += extraFields.size();
		}
		return fieldCount;
	}

	@Override
	public RecordsetField getField(int index) {
		if(index < originalFieldCount) {
			return source.getField(index);
		}
		if(extraFields != null) {
			return extraFields.get(index - originalFieldCount);
		}
		return null;
	}

	/**
	 * Retrieve field index by name.
	 */
	@Override
	public int getFieldIndex(String name) {
		return getFieldMap().get(name).getIndex();
	}

	@Override
	public String getValue(int fieldIndex) {
		if(fieldIndex < originalFieldCount) {
			// Reads the source's current row, which setRowIndex already moved to the mapped source
			// row.
			return source.getValue(fieldIndex);
		}
		if(extraFields != null) {
			return extraColumns.get(fieldIndex - originalFieldCount)[getEffectiveRowIndex(rowIndex)];
		}
		return null;
	}

	@Override
	public String getValue(String fname) {
		// Once the name map exists it takes precedence over the source, so replaced fields resolve
		// to their new values, and an unknown name throws NullPointerException.
		if(fieldMap != null) {
			return getValue(fieldMap.get(fname).getIndex());
		}
		return source.getValue(fname);
	}

	private int getEffectiveRowIndex(int rowIndex) {
		// Positions before the first and past the last row map to themselves.
		if(order == null || rowIndex < 0 || rowIndex >= order.length)
			return rowIndex;
		return order[rowIndex];
	}

	@Override
	public boolean exists() {
		// Compares the position with the row count.
		return getRowIndex() < getRowCount();
	}
}
