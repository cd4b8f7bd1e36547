/*
 * Lists predefined default-value providers, pairing each kind of generated value with the field
 * type it fills: the current date-time for DateTime fields and a new GUID for GUID fields.
 */
package eu.prideno.common.sdb;

/**
 * 
 * Declare common default field values.
 * 
 */
public enum RecordsetDefaultValue {
	DEFAULT_VALUE_CURRENT_DATETIME(RecordsetDefaultValueType.CURRENT_DATE_TIME, RecordsetFieldType.DateTimeField),
	DEFAULT_VALUE_NEW_GUID(RecordsetDefaultValueType.NEW_GUID, RecordsetFieldType.GuidField),
			;

	private final RecordsetDefaultValueType defaultValueType;
	private final RecordsetFieldType fieldType;

	private RecordsetDefaultValue(RecordsetDefaultValueType defaultValueType, RecordsetFieldType fieldType) {
		this.defaultValueType = defaultValueType;
		this.fieldType = fieldType;
	}

	public RecordsetDefaultValueType getType() {
		return defaultValueType;
	}

	public RecordsetFieldType getFieldType() {
		return fieldType;
	}
}
