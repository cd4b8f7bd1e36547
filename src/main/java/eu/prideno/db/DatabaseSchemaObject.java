package eu.prideno.db;

import eu.prideno.common.sdb.Record;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

/**
 * A base class for objects stored in a database table named after the class, without a trailing "DTO".
 * The table schema is expected before the first use. Objects are instantiated from the database table
 * through the load methods and inserted through the save method.
 * <p>
 * All non-transient, non-static fields, including inherited ones, are mapped to the table columns
 * with the same name. The 'id' field is mapped to the primary key column named after the table
 * followed by "Id".
 * <p>
 * Attributes Examples:
 * <p>
 * public String msgId; // Saved in the database field MsgId
 * transient Object list; // Ignored because defined as transient
 */
public class DatabaseSchemaObject
{

	/**
	 * Id 0 marks an object that was never inserted; save() inserts whenever id is 0.
	 */
	private static final int NOT_EXISTING_ID = 0;

	/**
	 * One definition per class, built on the first load or save and then reused. If building
	 * throws, nothing is cached and the next call tries again.
	 */
	private static final Map<Class<? extends DatabaseSchemaObject>, DatabaseSchemaObjectDefinition> definedObjects = new ConcurrentHashMap<>();

	/**
	 * The primary key of this object database record, 0 while the object was not inserted yet.
	 */
	private long id;
	private transient DatabaseSchemaObjectDefinition definition;

	/**
	 * Creates this object loading the row with the given id from its database table.
	 * The class can have transient and static fields as they will be ignored.
	 * @param <T> the class to load (replaces the need to write the class once as a parameter
	 * and once after the new keyword).
	 * @param objClass the class to load as a DatabaseSchemaObject
	 * @param id the id of the row to load
	 * @return the new instance
	 */
	public static <T extends DatabaseSchemaObject> T load(final Class<T> objClass, final long id)
	{
		return load(objClass, table -> DB.getDB().select(table, id));
	}

	/**
	 * Creates this object loading the row of its database table matching the given values.
	 * The class can have transient and static fields as they will be ignored.
	 * @param <T> the class to load (replaces the need to write the class once as a parameter
	 * and once after the new keyword).
	 * @param objClass the class to load as a DatabaseSchemaObject
	 * @param fields the comma-separated fields to check
	 * @param values the values to check
	 * @return the new instance
	 */
	public static <T extends DatabaseSchemaObject> T load(final Class<T> objClass, final String fields, final Object... values)
	{
		return load(objClass, table -> DB.getDB().select(table, fields, values));
	}

	/**
	 * Creates this object from the provided record.
	 * @param <T> the class to load (replaces the need to write the class once as a parameter
	 * and once after the new keyword).
	 * @param objClass the class to load as a DatabaseSchemaObject
	 * @param record the record to use
	 * @return the new instance
	 */
	public static <T extends DatabaseSchemaObject> T load(final Class<T> objClass, final Record record)
	{
		return load(objClass, table -> record);
	}

	/**
	 * Creates this object using the provided record getter function.
	 * @param <T> the class to load (replaces the need to write the class once as a parameter
	 * and once after the new keyword).
	 * @param objClass the class to load as a DatabaseSchemaObject
	 * @param record the record getter to use
	 * @return the new instance
	 */
	public static <T extends DatabaseSchemaObject> T load(final Class<T> objClass, final RecordGetter record)
	{

		try
		{
			final DatabaseSchemaObjectDefinition definition = definedObjects.computeIfAbsent(objClass, DatabaseSchemaMaker::makeForClass);
			// id is set only if the record holds the primary key column, for example "UserId" for
			// table "User". Without that column the object keeps id 0, and save() would insert a
			// new row.
			return definition.instanceFromRecordset(record.get(definition.getTableName()), definition.getPrimaryKeyName());
		}
		catch (final IOException ex)
		{
			throw new RuntimeException("Database serialization error for " + objClass.getName(), ex);
		}

	}

	/**
	 * Snapshot of the values last written, used to send only changed fields. putAll merges, so
	 * keys are never removed.
	 */
	private final transient Map<String, Object> lastSavedValues = new ConcurrentHashMap<>();
	void updateLastSavedValues(final Map<String, Object> values)
	{
		lastSavedValues.putAll(values);
	}

	/**
	 * Returns the id of this database object.
	 *
	 * @return the id of this record in its database table
	 * @throws RuntimeException if the object was not inserted yet
	 */
	public long getId()
	{
		// Throws before the first save rather than returning the 0 marker.
		if (this.id == NOT_EXISTING_ID)
		{
			throw new RuntimeException("Tried to acquire an id of an object that was not inserted yet.");
		}
		return this.id;
	}

	/**
	 * Saves this object, inserting it into the database if it was not inserted yet.
	 */
	public void save()
	{
		// definition is transient and load() does not set it on the instance, so it has to be
		// resolved here before getChangedValues reads it.
		checkSchema();

		if (this.id == NOT_EXISTING_ID)
		{
			insert();
		}
		else
		{
			update();
		}
	}

	private void checkSchema()
	{
		definition = definedObjects.computeIfAbsent(this.getClass(), DatabaseSchemaMaker::makeForClass);
	}

	private void insert()
	{
		try
		{
			final Map<String, Object> changedValues = getChangedValues();

			// Nothing to insert for an existing object without changes
			if (this.id > 0 && changedValues.isEmpty())
			{
				return;
			}

			// The generated id becomes this object's id, so the next save takes the update path.
			this.id = DB.getDB().insert(definition.getTableName()).addValues(changedValues).executeAndGetId();

			// Recorded so that fields left unchanged are skipped on the next save.
			this.lastSavedValues.putAll(changedValues);
		}
		catch (final IOException ex)
		{
			throw new RuntimeException("Tried to acquire an id of an object that was not inserted yet.");
		}
	}

	private void update()
	{
		try
		{
			final Map<String, Object> changedValues = getChangedValues();
			if (changedValues.isEmpty())
			{
				return;
			}

			DB.getDB().update(definition.getTableName(), this.id).addValues(changedValues).execute();

			changedValues.forEach((name, value) -> lastSavedValues.compute(name, (k, old) -> value));
		}
		catch (final IOException ex)
		{
			throw new RuntimeException("Database update failed for " + getClass().getName() + " " + this.id, ex);
		}
	}

	/**
	 * An optional method this object can use after it is loaded from the database.
	 * This method is called immediately after the field deserialization.
	 */
	protected void loaded()
	{
		// By default, this does nothing and can be overriden.
	}

	/**
	 * The definition's TreeMap visits fields in case-insensitive name order, but the HashMap
	 * result does not keep that order.
	 */
	private Map<String, Object> getChangedValues()
	{
		final Map<String, Object> changedValues = new HashMap<>();

		// id is the key column <Table>Id, never sent as a column of its own.
		definition.getFieldToColumnsMap()
			.entrySet()
			.stream()
			.filter(entry -> !entry.getKey().equals("id"))
			.forEachOrdered(entry -> checkValueForChange(entry, changedValues));

		return changedValues;
	}

	private void checkValueForChange(final Map.Entry<String, Field> entry, final Map<String, Object> changedValues)
	{

		try
		{
			final String fieldName = entry.getKey();
			final Object newValue = entry.getValue().get(this);
			final Object oldValue = this.lastSavedValues.get(fieldName);

			// The comparison uses equals. A mutable value changed in place is the same object as
			// the saved one, so the change goes undetected. A null field equals a field never
			// saved, so it is left out.
			if (!Objects.equals(newValue, oldValue))
			{
				changedValues.put(fieldName, newValue);
			}
		}
		catch (final IllegalAccessException | IllegalArgumentException ex)
		{
			// Rewrapped because this runs inside forEachOrdered, whose lambda cannot throw checked
			// exceptions.
			throw new RuntimeException("Access error on serialization of " + entry.getValue().getDeclaringClass().getName(), ex);
		}

	}

}
