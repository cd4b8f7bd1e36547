package eu.prideno.common.sdb.client;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Collectors;
import java.util.stream.Stream;

/**
 * A connection to one database through an SdbClient, with the record-level operations the
 * applications use: tables expected by a schema, inserts, updates and selects by the key column
 * {@code <Table>Id}, properties (table {@code Property}), alerts (table {@code Alert}) and SQL files
 * next to a schema class. The client reports every operation to its listeners.
 */
public class SdbClientConnection {
	private final SdbManagementSystem sms;
	private final String database;
	private final SdbClient sdbClient;
	private Class<?> sqlBase;
	private volatile boolean propertyTableChecked;
	private volatile boolean alertTableChecked;

	/**
	 * Connects to the database on 127.0.0.1:5432 as postgres/postgres.
	 *
	 * @throws IOException when the server can't be reached or refuses the login
	 * @see #SdbClientConnection(SdbManagementSystem, String, String, int, String, String)
	 */
	public SdbClientConnection(SdbManagementSystem sms, String database) throws IOException {
		this(sms, database, "127.0.0.1", 5432, "postgres", "postgres");
	}

	/**
	 * Connects to the database, creating it first when the server does not have it.
	 *
	 * @throws IOException when the server can't be reached, refuses the login or the database
	 *                     can't be created
	 */
	public SdbClientConnection(SdbManagementSystem sms, String database, String host, int port, String user, String password) throws IOException {
		this.sms = sms;
		this.database = database;
		// PostgreSQL is the only management system.
		PostgresSdbClient client = new PostgresSdbClient(host, port, user, password);
		try {
			if (client.checkDatabaseStatus(database) != SdbStatusCodes.DatabaseStatus.Ok) {
				Log.info("Creating database \"" + database + "\".");
				client.createDatabase(database);
			}
			client.selectDatabase(database);
		} catch (IOException ex) {
			client.close();
			throw ex;
		}
		this.sdbClient = client;
	}

	public SdbClient getSdbClient() {
		return sdbClient;
	}

	public String getDatabase() {
		return database;
	}

	public SdbManagementSystem getSms() {
		return sms;
	}

	public SdbManagementSystem getManagementSystem() {
		return sms;
	}

	/**
	 * Starts a transaction: the statements of this thread belong to it until it ends, while other
	 * threads wait.
	 */
	public DatabaseTransaction newTransaction() {
		return sdbClient.newTransaction();
	}

	/**
	 * Expects a table, creating it (with its serial key {@code <Table>Id}) when missing.
	 */
	public TableExpectation expectTable(String tableName) throws IOException {
		return new TableExpectation(tableName);
	}

	/**
	 * Query that reports failures as IOException.
	 */
	private Recordset query(String sql, Object... params) throws IOException {
		try {
			return sdbClient.executeQuery(sql, params);
		} catch (UncheckedIOException ex) {
			throw ex.getCause();
		}
	}

	private void command(String sql, Object... params) throws IOException {
		try {
			sdbClient.executeCommand(sql, params);
		} catch (UncheckedIOException ex) {
			throw ex.getCause();
		}
	}

	public InsertStatement insert(String table) {
		return new InsertStatement(table, false);
	}

	/**
	 * @param onlyExistingFields true to leave out the values of fields the table does not have
	 */
	public InsertStatement insert(String table, boolean onlyExistingFields) {
		return new InsertStatement(table, onlyExistingFields);
	}

	public void insert(String table, Recordset data) throws IOException {
		sdbClient.insertData(table, data);
	}

	public void insert(String table, Map<String, Object> fieldValues) throws IOException {
		sdbClient.insertData(table, fieldValues);
	}

	/**
	 * Writes the row with the given key: inserted when it does not exist (with that key, or the
	 * next one for a null or empty key), updated otherwise.
	 */
	public SingleRowStatement insertOrUpdate(String table, String keyValue) {
		return new SingleRowStatement(table, keyValue);
	}

	/**
	 * Writes the row whose fields (comma-separated) have the given values: updated when one
	 * exists, else inserted with those values.
	 */
	public SingleRowStatement insertOrUpdate(String table, String keyFields, Object... keyValues) throws IOException {
		Recordset rs = select(table, keyFields, keyValues);
		SingleRowStatement statement = new SingleRowStatement(table, rs.isEmpty() ? null : rs.getValue(PostgresSdbClient.keyOf(table)));
		String[] fields = keyFields.split(",");
		for (int i = 0; i < fields.length; i++) {
			statement.addValue(fields[i].trim(), keyValues[i]);
		}
		return statement;
	}

	/**
	 * Updates the row with the given key.
	 */
	public UpdateStatement update(String table, String selector) {
		return new UpdateStatement(table, selector);
	}

	public UpdateStatement update(String table, long selector) {
		return new UpdateStatement(table, selector);
	}

	/**
	 * Updates the recordset's rows by their key.
	 *
	 * @return the rows as updated
	 */
	public Recordset update(String table, Recordset data) throws IOException {
		return sdbClient.updateData(table, data);
	}

	/**
	 * Updates the row whose key the map holds.
	 *
	 * @return the key
	 */
	public long update(String table, Map<String, Object> fieldValues) throws IOException {
		return sdbClient.updateData(table, fieldValues);
	}

	public void delete(String table, String rowId) throws IOException {
		command("delete from " + table + " where " + PostgresSdbClient.keyOf(table) + " = ?", rowId);
	}

	public void delete(String table, long rowId) throws IOException {
		command("delete from " + table + " where " + PostgresSdbClient.keyOf(table) + " = ?", rowId);
	}

	/**
	 * Deletes the recordset's rows by their key.
	 */
	public void delete(String table, Recordset recordset) throws IOException {
		sdbClient.deleteData(table, recordset);
	}

	public Recordset select(String table) throws IOException {
		return sdbClient.getSnapshot(table);
	}

	public Recordset select(String table, long id) throws IOException {
		return query("select * from " + table + " where " + PostgresSdbClient.keyOf(table) + " = ?", id);
	}

	public Recordset select(String table, String id) throws IOException {
		return query("select * from " + table + " where " + PostgresSdbClient.keyOf(table) + " = ?", id);
	}

	/**
	 * Selects the rows whose fields (comma-separated) equal the values.
	 */
	public Recordset select(String table, String whereFields, Object... whereValues) throws IOException {
		return query("select * from " + table + " where " + Stream.of(whereFields.split(","))
				.map(f -> f.trim() + " = ?").collect(Collectors.joining(" and ")), whereValues);
	}

	/**
	 * Selects the given fields of the rows whose first fields equal the values, in order.
	 */
	public Recordset select(String table, String[] queryFields, Object... whereValues) throws IOException {
		String where = Stream.of(queryFields).limit(whereValues.length).map(f -> f + " = ?").collect(Collectors.joining(" and "));
		return query("select " + String.join(", ", queryFields) + " from " + table + (where.isEmpty() ? "" : " where " + where), whereValues);
	}

	private void checkPropertyTable() throws IOException {
		if (!propertyTableChecked) {
			expectTable("Property").expectField("Key", RecordsetFieldType.StringField).expectField("Value", RecordsetFieldType.StringField);
			propertyTableChecked = true;
		}
	}

	/**
	 * Sets a property (table {@code Property}, fields Key and Value, created when missing).
	 * Failures surface as UncheckedIOException.
	 */
	public void setProperty(String property, String value) {
		try {
			checkPropertyTable();
			insertOrUpdate("Property", "Key", property).addValue("Value", value).execute();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	public void setProperty(String property, int value) {
		setProperty(property, String.valueOf(value));
	}

	public void setProperty(String property, boolean value) {
		setProperty(property, String.valueOf(value));
	}

	private Recordset getProperty(String property) {
		try {
			checkPropertyTable();
			return select("Property", "Key", property);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * @return the property's value, null when it is not set
	 */
	public String getPropertyStr(String property) {
		Recordset rs = getProperty(property);
		return rs.isEmpty() ? null : rs.getValue("Value");
	}

	/**
	 * @return the property's value, 0 when it is not set
	 */
	public int getPropertyInt(String property) {
		Recordset rs = getProperty(property);
		return rs.isEmpty() ? 0 : rs.getInteger("Value");
	}

	/**
	 * @return the property's value, false when it is not set
	 */
	public boolean getPropertyBool(String property) {
		Recordset rs = getProperty(property);
		return !rs.isEmpty() && rs.getBoolean("Value");
	}

	/**
	 * @return the property's value, null when it is not set
	 */
	public DateTime getPropertyDateTime(String property) {
		Recordset rs = getProperty(property);
		return rs.isEmpty() ? null : rs.getDateTime("Value");
	}

	/**
	 * Adds an alert (table {@code Alert}: Component, Class, Text, Severity and Created, created
	 * when missing). Failures surface as UncheckedIOException.
	 */
	public void addAlert(String component, String alertClass, String text, AlertSeverity severity) {
		try {
			if (!alertTableChecked) {
				expectTable("Alert").expectField("Component", RecordsetFieldType.StringField)
						.expectField("Class", RecordsetFieldType.StringField)
						.expectField("Text", RecordsetFieldType.StringField)
						.expectField("Severity", RecordsetFieldType.StringField)
						.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
				alertTableChecked = true;
			}
			insert("Alert").addValue("Component", component).addValue("Class", alertClass).addValue("Text", text)
					.addValue("Severity", severity).execute();
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Runs a query with its {@code ?} parameters bound. Failures surface as UncheckedIOException.
	 */
	public Recordset executeQuery(String sql, Object... values) {
		return sdbClient.executeQuery(sql, values);
	}

	/**
	 * Runs a command with its {@code ?} parameters bound. Failures surface as
	 * UncheckedIOException.
	 */
	public void executeCommand(String sql, Object... values) {
		sdbClient.executeCommand(sql, values);
	}

	/**
	 * SQL files are resources in the package of this class.
	 */
	public void setBaseForSqlFiles(Class cls) {
		sqlBase = cls;
	}

	/**
	 * @return the resource folder of the SQL files, such as {@code /com/example/schema/}
	 */
	public String prepareSqlPath() {
		return sqlBase == null ? "/" : "/" + sqlBase.getPackageName().replace('.', '/') + "/";
	}

	private Class<?> sqlBase() {
		return sqlBase == null ? getClass() : sqlBase;
	}

	/**
	 * @return the names of the {@code .sql} files in the SQL folder, over the whole class path,
	 * sorted
	 */
	public Iterable<String> listSqlFiles() {
		Set<String> names = new TreeSet<>();
		String path = prepareSqlPath().substring(1);
		try {
			for (URL url : Collections.list(sqlBase().getClassLoader().getResources(path))) {
				if (url.getProtocol().equals("jar")) {
					JarURLConnection connection = (JarURLConnection) url.openConnection();
					connection.setUseCaches(false);
					try (JarFile jar = connection.getJarFile()) {
						jar.stream().map(JarEntry::getName)
								.filter(n -> n.startsWith(path) && n.endsWith(".sql") && n.indexOf('/', path.length()) < 0)
								.forEach(n -> names.add(n.substring(path.length())));
					}
				} else {
					try (Stream<Path> files = Files.list(Paths.get(url.toURI()))) {
						files.map(f -> f.getFileName().toString()).filter(n -> n.endsWith(".sql")).forEach(names::add);
					}
				}
			}
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		} catch (URISyntaxException ex) {
			throw new IllegalStateException(ex);
		}
		return names;
	}

	private String readSqlFile(String sqlFile) {
		try (InputStream in = sqlBase().getResourceAsStream(prepareSqlPath() + sqlFile)) {
			if (in == null) {
				throw new FileNotFoundException(prepareSqlPath() + sqlFile);
			}
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Runs the query of an SQL file with its {@code ?} parameters bound.
	 */
	public Recordset executeQueryFile(String sqlFile, Object... args) {
		return executeQuery(readSqlFile(sqlFile), args);
	}

	/**
	 * Runs the commands of an SQL file with their {@code ?} parameters bound.
	 */
	public void executeCommandFile(String sqlFile, Object... args) {
		executeCommand(readSqlFile(sqlFile), args);
	}

	/**
	 * A table the schema expects; fields are added when missing.
	 */
	public class TableExpectation {
		private final String tableName;
		private final Set<String> fields = new TreeSet<>(String::compareToIgnoreCase);

		TableExpectation(String tableName) throws IOException {
			this.tableName = tableName;
			if (sdbClient.checkTableStatus(tableName) != SdbStatusCodes.TableStatus.Ok) {
				sdbClient.createTable(tableName, tableName);
			}
			sdbClient.listFields(tableName).forEach(fields::add);
		}

		public String getTableName() {
			return tableName;
		}

		public TableExpectation expectField(String fieldName, RecordsetFieldType fieldType) throws IOException {
			if (fields.add(fieldName)) {
				sdbClient.createField(tableName, fieldName, fieldType);
			}
			return this;
		}

		/**
		 * Expects a field of the default value's type that the database fills when a row is
		 * inserted without it.
		 */
		public TableExpectation expectField(String fieldName, RecordsetDefaultValue defaultValue) throws IOException {
			if (fields.add(fieldName)) {
				sdbClient.createField(tableName, fieldName, defaultValue.getFieldType());
				sdbClient.defineFieldDefaultValue(tableName, fieldName, defaultValue);
			}
			return this;
		}
	}

	/**
	 * Values of a statement, in the order they are added.
	 */
	public abstract static class ValueStatement<S extends ValueStatement<S>> {
		protected final Map<String, Object> values = new LinkedHashMap<>();

		public S addValue(String field, Object value) {
			values.put(field, value);
			return (S) this;
		}

		public S addValueIf(String field, Object value, boolean condition) {
			return condition ? addValue(field, value) : (S) this;
		}

		public S addValues(Map<String, ?> fieldValues) {
			values.putAll(fieldValues);
			return (S) this;
		}
	}

	public class InsertStatement extends ValueStatement<InsertStatement> {
		private final String table;
		private final boolean onlyExistingFields;

		InsertStatement(String table, boolean onlyExistingFields) {
			this.table = table;
			this.onlyExistingFields = onlyExistingFields;
		}

		public void execute() throws IOException {
			executeAndGetId();
		}

		/**
		 * @return the key of the new row
		 */
		public long executeAndGetId() throws IOException {
			Map<String, Object> row = new LinkedHashMap<>(values);
			if (onlyExistingFields) {
				Set<String> fields = new TreeSet<>(String::compareToIgnoreCase);
				sdbClient.listFields(table).forEach(fields::add);
				row.keySet().retainAll(fields);
			}
			return sdbClient.insertData(table, row);
		}
	}

	public class SingleRowStatement extends ValueStatement<SingleRowStatement> {
		private final String table;
		private final String id;

		SingleRowStatement(String table, String id) {
			this.table = table;
			this.id = id;
		}

		/**
		 * @return the key of the row written
		 */
		public String execute() throws IOException {
			boolean hasId = id != null && !id.isEmpty();
			if (hasId && !select(table, id).isEmpty()) {
				update(table, id).addValues(values).execute();
				return id;
			}
			Map<String, Object> row = new LinkedHashMap<>(values);
			if (hasId) {
				row.put(PostgresSdbClient.keyOf(table), id);
			}
			return String.valueOf(sdbClient.insertData(table, row));
		}
	}

	public class UpdateStatement extends ValueStatement<UpdateStatement> {
		private final String table;
		private final Object selector;

		UpdateStatement(String table, Object selector) {
			this.table = table;
			this.selector = selector;
		}

		public void execute() throws IOException {
			Map<String, Object> row = new LinkedHashMap<>(values);
			row.put(PostgresSdbClient.keyOf(table), selector);
			sdbClient.updateData(table, row);
		}
	}
}
