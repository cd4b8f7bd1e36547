package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordsetFieldType;

/**
 * A table field as the database describes it.
 */
public class SdbFieldMetadata {
	private final String name;
	private final RecordsetFieldType fieldType;
	private final String sqlType;

	public SdbFieldMetadata(String name, RecordsetFieldType fieldType, String sqlType) {
		this.name = name;
		this.fieldType = fieldType;
		this.sqlType = sqlType;
	}

	public String getName() {
		return name;
	}

	public RecordsetFieldType getFieldType() {
		return fieldType;
	}

	/**
	 * The database's own type name, such as {@code int4}.
	 */
	public String getSqlType() {
		return sqlType;
	}
}
