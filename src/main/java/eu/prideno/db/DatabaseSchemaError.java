package eu.prideno.db;

/**
 * Thrown when there are errors while running a database schema
 */
public class DatabaseSchemaError extends RuntimeException
{

	/**
	 * Creates a DatabaseSchemaError with the specified detail message.
	 *
	 * @param message the detail message
	 */
	public DatabaseSchemaError(final String message)
	{
		super(message);
	}

	/**
	 * Creates a DatabaseSchemaError with the specified detail message and the specified exception.
	 *
	 * @param message the detail message
	 * @param ex      the exception that caused the schema error
	 */
	public DatabaseSchemaError(final String message, final Throwable ex)
	{
		// Keeps the failure raised by construction or by run() as the cause.
		super(message, ex);
	}

}
