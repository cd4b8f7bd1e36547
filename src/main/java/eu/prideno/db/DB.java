package eu.prideno.db;

import eu.prideno.common.files.FileUtils;
import eu.prideno.common.files.StringList;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.common.utils.ThreadUtils;
import eu.prideno.utils.GsonUtils;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;

/**
 * Holds one connection for the whole process in a static field. Every class in this package
 * reaches the database through getDB(), so startDatabase must complete before any of them is used.
 */
public class DB
{

	/**
	 * Holded connection to the database.
	 */
	private static SdbClientConnection db;

	/**
	 * The database configuration
	 * <br>
	 * <br>Attributes:
	 * <br>
	 * dbms: the database management system {@see eu.prideno.common.sdb.client.SdbManagementSystem}
	 * <br>host: the database server, ip or hostname, as a {@see java.lang.String}
	 * <br>port: the database listening port, as an {@code int}
	 * <br>user: the username for the database connection, as a {@see java.lang.String}
	 * <br>password: the password for the database user, as a {@see java.lang.String}
	 * <br>catalog: the database catalog, as a {@see java.lang.String}.
	 */
	class DbConfig
	{

		/**
		 * Gson fills these by exact field name. An absent key leaves null, or 0 for port, and
		 * readFromJson then substitutes its defaults. dbms has to name an SdbManagementSystem
		 * constant.
		 */
		SdbManagementSystem dbms;
		String host;
		int port;
		String user;
		String password;
		String catalog;

	}

	/**
	 * Initializes the database connection and exits on connection errors.
	 *
	 * @param dbName          the database name
	 * @param dbms            the database management system
	 * @param schemaRunnable  the database initialization class
	 * @throws java.io.IOException if reading or writing to the database fails
	 * @see #startDatabase(java.lang.String, eu.prideno.common.sdb.client.SdbManagementSystem, java.lang.Class, boolean) for details of how the schema is instantiated.
	 */
	public static void startDatabase(final String dbName, final SdbManagementSystem dbms, final Class<? extends DatabaseRunnable> schemaRunnable) throws IOException
	{
		// With waitForDb false, the first connection failure ends the process instead of retrying.
		startDatabase(dbName, dbms, schemaRunnable, false);
	}

	/**
	 * Initializes the database connection using, in this order, 'config/database.config',
	 * 'config/database.json', 'db.conf', the shared password file or the default configuration.
	 * <p>
	 * The connection is attempted in a retry loop. Afterwards the schema runnable, if provided,
	 * is instantiated using the default constructor and executed using the runSchema method.
	 *
	 * @param dbName          the database name
	 * @param dbms            the database management system
	 * @param schemaRunnable  the database initialization class
	 * @param waitForDb       whether to wait for the database or exit on error
	 * @throws java.io.IOException if reading or writing to the database fails
	 */
	public static void startDatabase(final String dbName, final SdbManagementSystem dbms, final Class<? extends DatabaseRunnable> schemaRunnable, final boolean waitForDb) throws IOException
	{

		// Continue trying to set up a database connection until it succeeds
		while (db == null)
		{
			// Only IOException is caught. An absent or malformed db.conf entry (an unknown DBMS
			// name, a non-numeric Port) throws an unchecked exception that leaves both the loop
			// and the method.
			try
			{
				// Relative paths resolve against the working directory. Existence is checked again
				// on every retry, so a configuration file created while waiting is picked up on
				// the next attempt.
				final File dbConfig = new File("db.conf");
				final File dbJsonConfig = new File("config/database.config");
				final File dbJsonConfigJson = new File("config/database.json");

				// Read parameters from database json file or legacy file
				if (dbJsonConfig.exists())
				{
					readFromJson(dbJsonConfig, dbName);
				}
				else
				{
					if (dbJsonConfigJson.exists())
					{
						readFromJson(dbJsonConfigJson, dbName);
					}
					else
					{

						// If the database configuration file exists, read it and connect to the database
						// with the specified credentials.
						if (dbConfig.exists())
						{

							final StringList sl = new StringList();
							sl.loadFromFile("db.conf");
							// valueOf needs the exact constant name, case included, and Port must
							// be a decimal integer.
							final SdbManagementSystem dbmsConf = SdbManagementSystem.valueOf(sl.getValue("DBMS"));
							final String serverHost = sl.getValue("Host");
							final int serverPort = Integer.parseInt(sl.getValue("Port"));
							final String username = sl.getValue("Username");
							final String password = sl.getValue("Password");
							final String database = sl.getValue("Catalog");

							// The password is kept out of the log line.
							Log.info("Connecting to " + dbmsConf + " database \"" + database + "\" on " + serverHost + ":" + serverPort + " as \"" + username + "\".");
							db = new SdbClientConnection(dbmsConf, database, serverHost, serverPort, username, password);
						}
						else if (new File("/dgs/firstrun/pack/DP_DB_PASSWORD").exists())
						{

							db = new SdbClientConnection(dbms, dbName, "127.0.0.1", 5432, "postgres", FileUtils.readString(new File("/dgs/firstrun/pack/DP_DB_PASSWORD")));
						}
						else
						{

							// Otherwise, if the 'db.conf' file does not exist, fall back to the
							// default username and password, using the default database management system
							Log.warning("No database config (\"config/database.config\") file. Falling back to the default " + dbms +
								" configuration. Database \"" + dbName + "\".");

							db = new SdbClientConnection(dbms, dbName);

						}
					}
				}

				// SQL files are resolved relative to the schema runnable class
				db.setBaseForSqlFiles(schemaRunnable);

			}
			catch (final IOException ex)
			{
				if (!waitForDb)
				{
					// If the database error is thrown, log it and close the software
					Log.error("Database schema was not initialised due to the following error", ex);
					// Runtime.exit does not return, so without waitForDb the loop never repeats.
					// 504 is the process exit status.
					Runtime.getRuntime().exit(504);
				}
				else
				{
					// If the database does not exist or is not properly configured, keep retrying the connection
					Log.error("Database not available yet. Sleeping for 10 seconds. Error: " + ex.getMessage());
					// A fixed 10000 ms pause with no limit on attempts: this loops for as long as
					// the database stays unreachable.
					ThreadUtils.sleep(10000);
				}
			}
		}

		// Also runs when a connection already existed on entry, so a second call only runs the
		// given schema.
		runSchema(schemaRunnable);

	}

	/**
	 * Instantiates and runs the schema runner if provided
	 * @param schemaRunnable the runner class
	 * @throws DatabaseSchemaError when instantiating fails or the method has an error
	 */
	public static void runSchema(final Class<? extends DatabaseRunnable> schemaRunnable) throws DatabaseSchemaError
	{

		// A null runnable means no schema step; the connection stays open as is.
		if (schemaRunnable != null)
		{

			try
			{
				// Instantiates the database runner using the default constructor
				final Constructor<? extends DatabaseRunnable> declaredConstructor = schemaRunnable.getDeclaredConstructor();
				// Allows a private no-argument constructor. A class without one fails with
				// NoSuchMethodException, which is reported as DatabaseSchemaError.
				declaredConstructor.setAccessible(true);
				final DatabaseRunnable dr = declaredConstructor.newInstance();
				dr.run(db);
			}
			catch (final Exception ex)
			{
				// Wraps failures from both construction and run(). DatabaseSchemaError is
				// unchecked, so it passes through the IOException clause of startDatabase.
				throw new DatabaseSchemaError("Error while executing service schema", ex);
			}

		}

	}

	/**
	 * Reads the database credentials from a json file.
	 *
	 * @param dbJsonConfig the database configuration file
	 * @param dbName       the database name
	 * @throws IOException if the file cannot be read
	 */
	private static void readFromJson(final File dbJsonConfig, final String dbName) throws IOException
	{

		final DbConfig config = GsonUtils.fromFile(dbJsonConfig, DbConfig.class);

		final SdbManagementSystem dbmsConf = config.dbms == null ? SdbManagementSystem.Postgres : config.dbms;
		final String database = config.catalog == null ? dbName : config.catalog;
		final String serverHost = config.host == null ? "127.0.0.1" : config.host;
		final int serverPort = config.port == 0 ? 5432 : config.port;
		final String username = config.user == null ? "postgres" : config.user;
		final String password = config.password == null ? "postgres" : config.password;

		Log.info("Connecting to " + dbmsConf + " database \"" + database + "\"" +
			" at " + serverHost + ":" + serverPort + " with username \"" + username + "\"");

		db = new SdbClientConnection(dbmsConf, database, serverHost, serverPort, username, password);
	}

	/**
	 * Returns the database initialized when the software was started. This method is static and can be called
	 * without creating an instance of the class. It is used by the eu.prideno.db classes to reference
	 * the database.
	 *
	 * @return The initialized database object.
	 */
	public static SdbClientConnection getDB()
	{
		// Null until startDatabase has connected.
		return db;
	}

}
