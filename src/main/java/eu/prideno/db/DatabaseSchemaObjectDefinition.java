package eu.prideno.db;

import eu.prideno.common.sdb.Record;
import eu.prideno.common.sdb.RecordsetField;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.ParameterizedType;
import java.util.Map;
import java.util.TreeMap;

/**
 * Defines the DTO and its correspondent database table schema.
 */
class DatabaseSchemaObjectDefinition
{

	private final Class<? extends DatabaseSchemaObject> objClass;
	private final String tableName;
	private final String primaryKeyName;
	/**
	 * Keys compare ignoring case, so a database column in any case finds its field: column "MSGID"
	 * maps to field msgId.
	 */
	private final Map<String, Field> fieldToColumns = new TreeMap<>(String::compareToIgnoreCase);

	DatabaseSchemaObjectDefinition(final Class<? extends DatabaseSchemaObject> objClass, final String tableName)
	{
		this.objClass = objClass;
		this.tableName = tableName;
		// For example, table "User" gets primary key "UserId".
		primaryKeyName = tableName + "Id";
	}

	public Class<? extends DatabaseSchemaObject> getObjClass()
	{
		return objClass;
	}

	public String getPrimaryKeyName()
	{
		return primaryKeyName;
	}

	public String getTableName()
	{
		return tableName;
	}

	/**
	 * Associate a column name from the database to an object field.
	 *
	 * @param columnName          the column name from the database
	 * @param correspondingField the corresponding field to use
	 */
	public void addField(final String columnName, final Field correspondingField)
	{
		fieldToColumns.put(columnName, correspondingField);
	}

	public Map<String, Field> getFieldToColumnsMap()
	{
		// Returns the live map, not a copy, so changes affect every user of this definition.
		return fieldToColumns;
	}

	<T extends DatabaseSchemaObject> T instanceFromRecordset(final Record record, final String idFieldName)
	{

		try
		{
			// Needs a public no-argument constructor; the declared constructor is not made
			// accessible here.
			final T instance = (T) objClass.getConstructor().newInstance();
			// Columns without a matching field are skipped. loaded() runs only after every field
			// has been set.
			record.streamFields().forEach(column -> setFieldValueFromRecord(column, instance, record, idFieldName));
			instance.loaded();
			return instance;
		}
		catch (final IllegalAccessException | IllegalArgumentException | InstantiationException | NoSuchMethodException | SecurityException | InvocationTargetException ex)
		{
			throw new RuntimeException("Error while deserializing the class " + objClass.getName(), ex);
		}

	}

	/**
	 * Sets the value of the field of the given instance from the record value of the column.
	 *
	 * @param <T>       the instance class
	 * @param column    the record column to check
	 * @param instance  the instance of which the field should be modified
	 * @param record    the {@link eu.prideno.common.sdb.Record} to use as source for the values
	 * @param idFieldName the name of the ID field to check whether the field on the column is an ID field
	 */
	private <T extends DatabaseSchemaObject> void setFieldValueFromRecord(final RecordsetField column, final T instance, final Record record, final String idFieldName)
	{

		final String columnName = column.getName();
		// The primary key column fills the field named "id".
		final String fieldName = columnName.equalsIgnoreCase(idFieldName) ? "id" : columnName;

		try
		{
			final Field classField = fieldToColumns.get(fieldName);
			if (classField == null)
			{
				return;
			}

			final String value = record.getValue(columnName);
			// A null or empty value converts to null, which Field.set rejects for a primitive
			// field; that surfaces as the RuntimeException below.
			final Object fieldValue = DatabaseTypeCaster.setValueForClass(value, classField.getType());
			if (fieldValue instanceof Reference)
			{
				// A reference learns the class it refers to from its field's type argument.
				((Reference) fieldValue).objClass = (Class) ((ParameterizedType) classField.getGenericType()).getActualTypeArguments()[0];
			}
			classField.set(instance, fieldValue);
		}
		catch (final Exception ex)
		{
			throw new RuntimeException("Error while deserializing the field " + fieldName + " of class " + objClass.getName(), ex);
		}
	}

}
