package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetFieldType;

/**
 * A table field as the database describes it.
 */
public class SdbFieldMetadata {
	private final String name;
	private final RecordsetFieldType fieldType;

	public SdbFieldMetadata(String name, RecordsetFieldType fieldType) {
		this.name = name;
		this.fieldType = fieldType;
	}

	public String getName() {
		return name;
	}

	public RecordsetFieldType getFieldType() {
		return fieldType;
	}
}
