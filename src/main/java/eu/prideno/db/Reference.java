package eu.prideno.db;

/**
 * A reference to a database object through its id.
 *
 * @param <T> the class of the referenced object
 */
public class Reference<T extends DatabaseSchemaObject>
{

	private long id;
	/**
	 * The class of the referenced object: of the object set, or, for a loaded reference, the
	 * type argument of its field.
	 */
	Class<T> objClass;

	/**
	 * Starts as a null reference with id 0.
	 */
	public Reference()
	{
	}

	public Reference(long id)
	{
		this.id = id;
	}

	/**
	 * Returns whether the reference is null, referring to no object.
	 *
	 * @return whether the reference is null, referring to no object
	 */
	public boolean isNull()
	{
		// 0 is the id of an object never inserted. Any other value, negatives included, counts as
		// defined.
		return id == 0;
	}

	/**
	 * Returns whether the reference is defined, referring an object.
	 * This method returns the opposite of {@code isNull()}
	 *
	 * @return whether the reference is defined, referring an object
	 */
	public boolean isDefined()
	{
		return id != 0;
	}

	/**
	 * Sets the id to use for this reference.
	 *
	 * @param id the id to reference
	 * @see #set(eu.prideno.db.DatabaseSchemaObject)
	 * @see #getFromDB()
	 */
	public void set(long id)
	{
		this.id = id;
	}

	/**
	 * Stores the reference to a given DatabaseSchemaObject.
	 * This sets the id for this reference for the provided object
	 * or the 0 id for a null object.
	 * To get back the referenced object, use the {@code getFromDB()} method.
	 *
	 * @param t the object to reference
	 * @see #set(long)
	 * @see #getFromDB()
	 */
	public void set(T t)
	{
		// getId() throws for an object that has not been saved yet, so t must be saved before it
		// is referenced.
		this.id = t == null ? 0 : t.getId();
		if (t != null)
		{
			objClass = (Class<T>) t.getClass();
		}
	}

	/**
	 * Returns the stored id.
	 *
	 * @return the stored id
	 * @see #getFromDB()
	 */
	public long getId()
	{
		return id;
	}

	/**
	 * Returns the referenced object, loading and instantiating it from the database.
	 *
	 * @return the loaded object
	 * @see #set(eu.prideno.db.DatabaseSchemaObject)
	 * @see #set(long)
	 * @see #getId()
	 */
	public T getFromDB()
	{
		return DatabaseSchemaObject.load(objClass, id);
	}

	@Override
	public String toString()
	{
		// An unset reference gives null rather than "0". When read back, a null or empty value
		// leaves the field null, not an empty Reference.
		return id == 0 ? null : String.valueOf(id);
	}

}
