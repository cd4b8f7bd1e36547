package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;

/**
 * A table field as the database describes it, at its position in the table.
 */
public class SdbFieldMetadata extends RecordsetField {
	public SdbFieldMetadata(int index, String name, RecordsetFieldType fieldType) {
		super(index, name, fieldType);
	}
}
