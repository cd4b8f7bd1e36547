/*
 * Aggregates one column by walking the recordset from its first row to the end. Each non-empty
 * value is folded into the chosen RecordsetAggregationType, and the finalized result is returned
 * as text; only Money columns are handled.
 */
package eu.prideno.common.sdb;

import eu.prideno.common.data.Money;

/**
 * Logic behind aggregation operations over Recordset.
 */
public class RecordsetAggregation {
	public static String get(RecordsetAggregationType rat, Recordset rs, int fieldIndex) {
		RecordsetField fd = rs.getField(fieldIndex);
		RecordsetFieldType fieldType = fd.getFieldType();
		int count = 0;
		// Moves the recordset's own cursor, so afterwards it rests past the last row.
		rs.first();
		switch(fieldType) {
		case MoneyField:
			Money value = rat.getInitial(Money.ZERO);
			while(!rs.eof()) {
				String fv = rs.getValue(fieldIndex);
				if(fv!=null && !fv.isEmpty()) {
					value = rat.updateValue(value, rs.getMoney(fieldIndex));
					count++;
				}
				rs.next();
			}
			return rat.finalize(value).toString();
		default:
			throw new UnsupportedOperationException("Field type "+fieldType.toString()+" is not supporteed for aggregation");
		}
	}
}
