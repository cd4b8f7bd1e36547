package eu.prideno.common.sdb;

/**
 * Describes known types of field default value providers.
 */
public enum RecordsetDefaultValueType {
	/**
	 * Most simple default value: constant string.
	 */
	CONSTANT,
	/**
	 * Current date time.
	 */
	CURRENT_DATE_TIME,
	/**
	 * New GUID.
	 */
	NEW_GUID,
}
