package eu.prideno.common.sdb;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;

import java.util.Currency;

/**
 * Maps Java classes to field types and record values to objects of a class.
 */
public class RecordTypeCaster {
	/**
	 * Field type for a class; classes without a type of their own are stored as text.
	 */
	public static RecordsetFieldType getTypeFromClass(Class<?> objClass) {
		if (objClass == int.class || objClass == Integer.class)
			return RecordsetFieldType.IntegerField;
		if (objClass == long.class || objClass == Long.class)
			return RecordsetFieldType.LongField;
		if (objClass == double.class || objClass == Double.class || objClass == float.class || objClass == Float.class)
			return RecordsetFieldType.DoubleField;
		if (objClass == boolean.class || objClass == Boolean.class)
			return RecordsetFieldType.BooleanField;
		if (objClass == DateTime.class)
			return RecordsetFieldType.DateTimeField;
		if (objClass == Money.class)
			return RecordsetFieldType.MoneyField;
		return RecordsetFieldType.StringField;
	}

	/**
	 * Converts a record value to an object of the class; other classes get the text itself.
	 */
	public static Object setValueForClass(String value, Class<?> objClass) {
		if (objClass == int.class || objClass == Integer.class)
			return RecordValueConverter.getIntegerFromValue(value);
		if (objClass == long.class || objClass == Long.class)
			return RecordValueConverter.getLongFromValue(value);
		if (objClass == double.class || objClass == Double.class)
			return RecordValueConverter.getDoubleFromValue(value);
		if (objClass == float.class || objClass == Float.class)
			return RecordValueConverter.getFloatFromValue(value);
		if (objClass == boolean.class || objClass == Boolean.class)
			return RecordValueConverter.getBooleanFromValue(value);
		if (objClass == DateTime.class)
			return RecordValueConverter.getDateTimeFromValue(value);
		if (objClass == Money.class)
			return RecordValueConverter.getMoneyFromValue(value);
		if (objClass == Currency.class)
			return RecordValueConverter.getCurrencyFromValue(value);
		return value;
	}
}
