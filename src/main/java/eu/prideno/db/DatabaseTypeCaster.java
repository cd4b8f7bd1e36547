package eu.prideno.db;

import eu.prideno.common.sdb.RecordTypeCaster;
import eu.prideno.common.sdb.RecordsetFieldType;

public class DatabaseTypeCaster
{

	/**
	 * Returns the RecordsetType corresponding to the provided Class.
	 * For a null class it returns a string type.
	 *
	 * @param objClass the class to check
	 * @return The returned RecordsetFieldType
	 */
	public static RecordsetFieldType getTypeFromClass(final Class<?> objClass)
	{

		// A null class maps to a string column.
		if (objClass == null)
		{
			return RecordsetFieldType.StringField;
		}

		// True for Reference and for its supertypes, Object included. Such fields are stored as a
		// long column that holds the referenced id.
		if (objClass.isAssignableFrom(Reference.class))
		{
			return RecordsetFieldType.LongField;
		}

		return RecordTypeCaster.getTypeFromClass(objClass);
	}

	/**
	 * Converts a string to the appropriate object type according to the provided field.
	 *
	 * @param value    The record value
	 * @param objClass The object class
	 * @return The converted object, or null for a null class or a null or empty value
	 */
	public static Object setValueForClass(final String value, final Class<?> objClass)
	{

		// A null or empty value gives null, whatever the target class.
		if (objClass == null || value == null || value.isEmpty())
		{
			return null;
		}

		if (objClass.isAssignableFrom(Reference.class))
		{
			// A non-numeric value throws NumberFormatException.
			return new Reference(Long.parseLong(value));
		}

		if (objClass.isEnum())
		{
			// The value must match a constant name exactly, case included; otherwise this throws
			// IllegalArgumentException.
			return Enum.valueOf((Class<Enum>) objClass, value);
		}

		return RecordTypeCaster.setValueForClass(value, objClass);
	}

}
