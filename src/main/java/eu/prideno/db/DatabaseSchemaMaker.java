package eu.prideno.db;

import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.annotations.DefaultValue;

import java.io.IOException;
import java.lang.reflect.AccessibleObject;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Makes the schema for a given database schema class.
 */
class DatabaseSchemaMaker
{

	/**
	 * Creates the schema for an object that must be a non-abstract sub class of DatabaseSchemaObject
	 *
	 * @param objClass the object class
	 * @return the new DatabaseSchemaObjectDefinition
	 * @see eu.prideno.db.DatabaseSchemaObject
	 */
	static DatabaseSchemaObjectDefinition makeForClass(final Class<? extends DatabaseSchemaObject> objClass)
	{

		try
		{
			// The table name is the simple class name minus a case-sensitive "DTO" suffix:
			// "UserDTO" becomes "User", while "UserDto" stays as it is.
			String tableName = objClass.getSimpleName();
			if (tableName.endsWith("DTO"))
			{
				tableName = tableName.substring(0, tableName.length() - 3);
			}

			// Needs DB.startDatabase to have connected first; before that, getDB() returns null.
			final SdbClientConnection.TableExpectation table = DB.getDB().expectTable(tableName);
			final DatabaseSchemaObjectDefinition result = new DatabaseSchemaObjectDefinition(objClass, tableName);

			// Fields that cannot be made accessible are dropped silently, as are transient and
			// static ones. The inherited private id field still qualifies.
			getFields(objClass)
				.stream()
				.filter(AccessibleObject::trySetAccessible)
				.filter(field -> !Modifier.isTransient(field.getModifiers()) && !Modifier.isStatic(field.getModifiers()))
				.forEachOrdered(field -> makeField(table, field, result));

			return result;
		}
		catch (final IOException ex)
		{
			throw new RuntimeException("Database table schema initialization failed for class " + objClass.getName(), ex);
		}

	}

	/**
	 * Returns the variables contained within this class and all of its super classes ignoring any
	 * package-specific restriction.
	 *
	 * @param objClass the main class to get field information from
	 * @return a list of {@link java.lang.reflect.Field} objects for each variable in this class and its superclasses.
	 * @throws SecurityException if a {@link java.lang.reflect.ReflectPermission} is denied.
	 */
	private static List<Field> getFields(final Class<? extends DatabaseSchemaObject> objClass) throws SecurityException
	{

		final ArrayList<Field> fields = new ArrayList<>();
		getFieldsForSpecificClass(objClass, fields);
		return fields;

	}

	private static void getFieldsForSpecificClass(final Class<?> objClass, final ArrayList<Field> fields) throws SecurityException
	{

		// Subclass fields come first, then each superclass up to Object. The definition's
		// case-insensitive map keeps the last field put for a name, so a superclass field replaces
		// a subclass field of the same name.
		fields.addAll(Arrays.asList(objClass.getDeclaredFields()));

		final Class<?> sc = objClass.getSuperclass();
		if (sc != null)
		{
			getFieldsForSpecificClass(sc, fields);
		}

	}

	private static void makeField(final SdbClientConnection.TableExpectation table, final Field field, final DatabaseSchemaObjectDefinition result)
	{

		// IOException is rewrapped because this runs inside forEachOrdered, whose lambda cannot
		// throw checked exceptions.
		try
		{
			final String fieldName = field.getName();
			result.addField(fieldName, field);

			// id is registered so that loads can fill it from the primary key column, but no
			// column is expected for it.
			final boolean isIdField = fieldName.equals("id");
			if (isIdField)
			{
				return;
			}

			final DefaultValue defaultValue = field.getAnnotation(DefaultValue.class);
			if (defaultValue != null)
			{
				final RecordsetDefaultValue value = defaultValue.value();
				if (value != null)
				{
					// With a default value, the column is expected from that value alone and the
					// field's type is not consulted.
					table.expectField(fieldName, value);
					return;
				}
			}

			final RecordsetFieldType recordsetType = DatabaseTypeCaster.getTypeFromClass(field.getType());
			table.expectField(fieldName, recordsetType);
		}
		catch (final IOException ex)
		{
			throw new RuntimeException("Database field schema initialization failed for field " + field.getName() + " of class " + table.getTableName(), ex);
		}

	}

}
