package eu.prideno.db;

import com.google.gson.internal.LinkedTreeMap;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClient;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.Map;

/**
 * Base class for schema runners. Every public, no-argument, void method a subclass declares runs
 * once as a step when DB.runSchema calls run(). DB.runSchema builds the runner through its
 * no-argument constructor, which may be private.
 */
public class DatabaseSchemaRunner implements DatabaseRunnable
{

	/**
	 * Null until run() assigns it. Every delegate below dereferences it, so they work only from
	 * inside steps or after run().
	 */
	private SdbClientConnection db;

	/**
	 * Protected so that steps in subclasses can declare tables on the connection passed to run().
	 */
	protected SdbClientConnection.TableExpectation expectTable(final String tableName) throws IOException
	{
		return db.expectTable(tableName);
	}

	/**
	 * Executes SQL {@code DELETE} SQL command.
	 *
	 * @param table The table where to delete the data.
	 * @param rowId The rows to remove.
	 * @throws IOException In case the query cannot be run.
	 */
	public void delete(String table, String rowId) throws IOException
	{
		db.delete(table, rowId);
	}

	/**
	 * Executes SQL {@code DELETE} SQL command.
	 *
	 * @param table The table where to delete the data.
	 * @param rowId The rows to remove.
	 * @throws IOException In case the query cannot be run.
	 */
	public void delete(String table, int rowId) throws IOException
	{
		db.delete(table, rowId);
	}

	/**
	 * Executes a {@code DELETE} SQL command.
	 *
	 * @param table     The table where to delete data.
	 * @param recordset The recordset with the rows to delete.
	 * @throws IOException In case the query cannot be run.
	 */
	public void delete(String table, Recordset recordset) throws IOException
	{
		db.delete(table, recordset);
	}

	/**
	 * @return Returns the database currently used.
	 */
	public String getDatabase()
	{
		return db.getDatabase();
	}

	/**
	 * @return the database this class is connected to
	 */
	public SdbClientConnection getDb()
	{
		return db;
	}

	/**
	 * @return The SDBMS used to connect to {@link #db}
	 */
	public SdbManagementSystem getSms()
	{
		return db.getSms();
	}

	/**
	 * @return Gets the SdbClient for this connection.
	 */
	public SdbClient getSdbClient()
	{
		return db.getSdbClient();
	}

	/**
	 * Starts a new transaction.
	 *
	 * @return The {@code DatabaseTransaction} used in this connection.
	 */
	public DatabaseTransaction newTransaction()
	{
		return db.newTransaction();
	}

	/**
	 * Executes a {@code INSERT} SQL statement.
	 *
	 * @param table The table where to add the data.
	 * @return The statement to add all the different records.
	 */
	public SdbClientConnection.InsertStatement insert(String table)
	{
		return db.insert(table);
	}

	/**
	 * Executes a {@code INSERT} SQL statement.
	 *
	 * @param table            The table where to add the data.
	 * @param onlyExistingFields Whether to only add values to existing columns.
	 * @return The statement to add all the different records.
	 */
	public SdbClientConnection.InsertStatement insert(String table, boolean onlyExistingFields)
	{
		return db.insert(table, onlyExistingFields);
	}

	/**
	 * Executes the insert from a {@link Recordset}.
	 *
	 * @param table The table where to add the data.
	 * @param data  The {@link Recordset} with the values to add.
	 * @throws IOException if an I/O error occurs
	 */
	public void insert(String table, Recordset data) throws IOException
	{
		db.insert(table, data);
	}

	/**
	 * Executes an {@code INSERT} SQL statement without returning any results.
	 * <br><br>Example usage:<br>
	 * <br>
	 * {@code
	 * Map<String, Object> insertion = new LinkedHashMap<>();
	 * insertion.put("Is Turned On", false);
	 * insertion.put("State text", "5B 00 43");
	 * insertion.put("Last Update", System.currentTimeMillis());
	 * db.insert("Gateway", insertion);
	 * }
	 *
	 * @param table       The table where to add the data.
	 * @param fieldValues A map of column field names and objects.
	 * @throws java.io.IOException          in case of error while inserting.
	 * @see #insert(java.lang.String, eu.prideno.common.sdb.Recordset)
	 */
	public void insert(String table, Map<String, Object> fieldValues) throws IOException
	{
		db.insert(table, fieldValues);
	}

	/**
	 * Executes an {@code UPDATE} and {@code INSERT} statement to modify or insert values into a database.
	 *
	 * @param table       The table where to add the data.
	 * @param keyFields   The name of the fields that form the unique identification key to use.
	 * @param keyValues   The values that identify the unique key to paste values to,
	 *                    on the same order used in {@code keyFields}
	 * @return The {@code SingleRowStatement} used to run the query and check its results.
	 * @throws IOException on database errors.
	 */
	public SdbClientConnection.SingleRowStatement insertOrUpdate(String table, String keyFields, Object... keyValues) throws IOException
	{
		return db.insertOrUpdate(table, keyFields, keyValues);
	}

	/**
	 * Executes an {@code UPDATE} and {@code INSERT} statement to modify or insert values into a database.
	 *
	 * @param table    The table where to add the data.
	 * @param keyValue The row to modify or insert.
	 * @return The {@code SingleRowStatement} used to run the query and check its results.
	 */
	public SdbClientConnection.SingleRowStatement insertOrUpdate(String table, String keyValue)
	{
		return db.insertOrUpdate(table, keyValue);
	}

	/**
	 * Executes an {@code UPDATE} SQL statement.
	 *
	 * @param table    The table where to modify the data.
	 * @param selector The rows on which to apply changes.
	 * @return The statement to add all the different records.
	 */
	public SdbClientConnection.UpdateStatement update(String table, String selector)
	{
		return db.update(table, selector);
	}

	/**
	 * Executes an {@code UPDATE} SQL statement.
	 *
	 * @param table    The table where to modify the data.
	 * @param selector The rows on which to apply changes.
	 * @return The statement to add all the different records.
	 */
	public SdbClientConnection.UpdateStatement update(String table, int selector)
	{
		return db.update(table, selector);
	}

	/**
	 * Executes an {@code UPDATE} with values retrieved from a given recordset.
	 *
	 * @param table The table where to update the data.
	 * @param data  The recordset to give the record to modify.
	 * @return the resulting recordset
	 * @throws IOException          if an I/O error occurs
	 **/
	public Recordset update(String table, Recordset data) throws IOException
	{
		return db.update(table, data);
	}

	/**
	 * Executes an {@code UPDATE} SQL statement from a map of values.
	 *
	 * @param table        The table where to modify the data.
	 * @param fieldValues The values to set on the selected row.
	 * @return The affected object id
	 * @throws java.io.IOException          in case of error while updating
	 */
	public long update(String table, Map<String, Object> fieldValues) throws IOException
	{
		return db.update(table, fieldValues);
	}

	/**
	 * Executes a {@code SELECT} SQL statement.
	 *
	 * @param table the table to query all from.
	 * @return the selected records
	 * @throws java.io.IOException on error while querying
	 */
	public Recordset select(String table) throws IOException
	{
		return db.select(table);
	}

	/**
	 * Executes a {@code SELECT} SQL statement.
	 *
	 * @param table the table where to set the query.
	 * @param id    the row id to get.
	 * @return the selected records
	 * @throws java.io.IOException on error while querying
	 */
	public Recordset select(String table, int id) throws IOException
	{
		return db.select(table, id);
	}

	/**
	 * Executes a {@code SELECT} SQL statement.
	 *
	 * @param table the table where to set the query.
	 * @param id    the row id to get.
	 * @return the selected records
	 * @throws java.io.IOException on error while querying
	 */
	public Recordset select(String table, String id) throws IOException
	{
		return db.select(table, id);
	}

	/**
	 * Executes a {@code SELECT *} SQL statement.
	 *
	 * @param table        The table where to set the query.
	 * @param whereFields The fields that have to match values to select a row.
	 * @param whereValues The values to match the fields for selection, in same order as in {@code whereFields}
	 * @return the selected records
	 * @throws java.io.IOException on error while querying
	 */
	public Recordset select(String table, String whereFields, Object... whereValues) throws IOException
	{
		return db.select(table, whereFields, whereValues);
	}

	/**
	 * Executes a {@code SELECT} SQL statement on the selected fields.
	 *
	 * @param table        The table where to set the query.
	 * @param queryFields The fields to select.
	 * @param whereValues The values to match for selection.
	 * @return the selected records
	 * @throws java.io.IOException on error while querying
	 */
	public Recordset select(String table, String[] queryFields, Object... whereValues) throws IOException
	{
		return db.select(table, queryFields, whereValues);
	}

	/**
	 * Sets a property in the database property table.
	 *
	 * @param property The name of the property.
	 * @param value    The value to set.
	 */
	public void setProperty(final String property, final int value)
	{
		db.setProperty(property, value);
	}

	/**
	 * Sets a property in the database property table.
	 *
	 * @param property The name of the property.
	 * @param value    The value to set.
	 */
	public void setProperty(final String property, final String value)
	{
		db.setProperty(property, value);
	}

	/**
	 * Gets a property from a property table.
	 *
	 * @param property The property name.
	 * @return A {@code String} reporting the property value.
	 */
	public String getPropertyStr(final String property)
	{
		return db.getPropertyStr(property);
	}

	/**
	 * Gets a property from a property table.
	 *
	 * @param property The property name.
	 * @return An {@code int} reporting the property value.
	 */
	public int getPropertyInt(final String property)
	{
		return db.getPropertyInt(property);
	}

	/**
	 * Gets a property from a property table.
	 *
	 * @param property The property name.
	 * @return A {@code boolean} reporting the property value.
	 */
	public boolean getPropertyBool(final String property)
	{
		return db.getPropertyBool(property);
	}

	/**
	 * Gets a property from a property table.
	 *
	 * @param property The property name.
	 * @return A {@code DateTime} reporting the property value.
	 */
	public DateTime getPropertyDateTime(final String property)
	{
		return db.getPropertyDateTime(property);
	}

	/**
	 * Sets a property in the database property table.
	 *
	 * @param property The name of the property.
	 * @param value    The value to set.
	 */
	public void setProperty(final String property, final boolean value)
	{
		db.setProperty(property, value);
	}

	/**
	 * Runs an SQL query that returns a recordset.
	 *
	 * @param sql    the SQL query to run as a string
	 * @param values query arguments
	 * @return Recordset result of query
	 */
	public Recordset executeQuery(final String sql, final Object... values)
	{
		return db.executeQuery(sql, values);
	}

	/**
	 * Runs an SQL command.
	 *
	 * @param sql    the SQL query to run as a string
	 * @param values the values to replace in the string.
	 */
	public void executeCommand(final String sql, final Object... values)
	{
		db.executeCommand(sql, values);
	}

	/**
	 * Sets the base for sql files. This is used by the executeQueryFile
	 * and executeCommandFile methods to get the correct working folder.
	 *
	 * @param cls the base class to use as root folder to search queries.
	 */
	public void setBaseForSqlFiles(Class cls)
	{
		db.setBaseForSqlFiles(cls);
	}

	/**
	 * Gets an iterable collection of the sql files for the database.
	 *
	 * @return an iterable object with the available files for the database.
	 */
	public Iterable<String> listSqlFiles()
	{
		return db.listSqlFiles();
	}

	/**
	 * Runs an SQL query file that returns a {@code Recordset}.
	 * The base folder can be set via the {@code setBaseForSqlFiles} method.
	 *
	 * @param sqlFile the SQL query path as string.
	 * @param args    the arguments to replace in the SQL query.
	 * @return the result of the query as {@code Recordset}
	 */
	public Recordset executeQueryFile(String sqlFile, Object... args)
	{
		return db.executeQueryFile(sqlFile, args);
	}

	/**
	 * Runs an SQL command file.
	 * The base folder can be set via the {@code setBaseForSqlFiles} method.
	 *
	 * @param sqlFile the SQL query path as string.
	 * @param args    the arguments to replace in the SQL query.
	 */
	public void executeCommandFile(String sqlFile, Object... args)
	{
		db.executeCommandFile(sqlFile, args);
	}

	/**
	 * Prepares the sql path from the base set for sql files.
	 *
	 * @return the new path to use to run the queries.
	 */
	public String prepareSqlPath()
	{
		return db.prepareSqlPath();
	}

	/**
	 * Returns the database management system.
	 *
	 * @return the sms variable.
	 */
	public SdbManagementSystem getManagementSystem()
	{
		return db.getManagementSystem();
	}

	/**
	 * All steps share this instance, so fields set by one step are visible to the steps that
	 * follow.
	 */
	@Override
	public void run(final SdbClientConnection db) throws IOException
	{
		// Store the passed db as local constant for direct usages
		this.db = db;
		// SQL files for executeQueryFile and executeCommandFile resolve relative to the concrete
		// subclass, not to this class.
		db.setBaseForSqlFiles(getClass());

		// Collect the public no-argument void methods not declared by Object or this class
		final LinkedTreeMap<String, Method> methodsToRun = new LinkedTreeMap<>();
		// getMethods returns public methods only, inherited ones included. Protected or private
		// helpers are therefore never run as steps, while public ones declared in intermediate
		// superclasses are.
		for (final Method method : this.getClass().getMethods())
		{
			final Class<?> declaringClass = method.getDeclaringClass();
			// Methods with parameters or a return value act as helpers, not steps. Methods of
			// Object and of this class are excluded so the delegates here are never invoked as
			// steps.
			if (method.getParameterCount() != 0
				|| method.getReturnType() != void.class
				|| declaringClass == Object.class
				|| declaringClass == DatabaseSchemaRunner.class)
			{
				continue;
			}

			// Keyed by name, and a class has at most one no-argument method per name, so nothing
			// is overwritten. Gson's LinkedTreeMap iterates in insertion order, and getMethods
			// returns methods in no particular order, so the order of the middle steps is not
			// fixed.
			methodsToRun.put(method.getName(), method);
		}

		// "before" runs first and "after" runs last
		final Method before = methodsToRun.remove("before");
		// Removing both keeps them out of the middle pass. Either may be absent, and then this
		// yields null.
		final Method after = methodsToRun.remove("after");
		invoke(before);
		methodsToRun.forEach((name, methodToRun) -> invoke(methodToRun));
		invoke(after);
	}

	private void invoke(Method method)
	{
		// An absent before or after arrives here as null and is skipped.
		if (method == null)
		{
			return;
		}

		// A failing step stops the run: no later step runs and DB.runSchema sees the failure.
		try
		{
			method.invoke(this);
		}
		catch (Exception e)
		{
			Throwable ex = e;
			// Reflection wraps whatever the step throws in InvocationTargetException; unwrapping
			// it reports the step's own exception or error.
			if (ex instanceof InvocationTargetException)
			{
				ex = ((InvocationTargetException) ex).getTargetException();
			}
			throw new DatabaseSchemaError("Invocation error while initializing the database for method \"" + method.getName() + "\"", ex);
		}
	}

}
