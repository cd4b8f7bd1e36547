package eu.prideno.common.sdb;

/**
 * Known field types.
 */
public enum RecordsetFieldType {
	StringField,
	IntegerField,
	LongField,
	DoubleField,
	BooleanField,
	DateTimeField,
	/**
	 * An amount of money with two decimals.
	 */
	MoneyField,
	GuidField,
}
