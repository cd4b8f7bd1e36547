/*
 * Runs the SdbClient operations on PostgreSQL by building SQL text and passing every statement
 * through execute, which binds parameters and turns query results into StaticRecordset instances
 * of text values. A single ReentrantLock guards the one shared Connection. newTransaction takes
 * that lock and keeps it until commit or close, so statements from other threads wait until then.
 * Each statement, transaction end and reader close is reported to the listeners with its kind, row
 * count, duration and success. The constructor connects to the maintenance database, and
 * selectDatabase later swaps the connection. The recordset writes insert or update row by row and
 * then reread each row by its key.
 */
package eu.prideno.common.sdb.client;

import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetField;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;
import eu.prideno.common.sdb.StaticRecordset;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.NavigableMap;
import java.util.Properties;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;
import java.util.stream.Collectors;

/**
 * SdbClient for PostgreSQL over JDBC.
 * <p>
 * Names go into the SQL unquoted, so the server folds them to lower case, and the catalog checks
 * compare in lower case. Every table has the serial primary key {@code <Table>Id}. Values are bound
 * as parameters; text parameters are sent untyped, so the server reads them as the type of the
 * column they meet. Values read back are the server's text. One JDBC connection serves all threads;
 * a transaction keeps it for its own thread until it ends.
 */
class PostgresSdbClient implements SdbClient {
	/**
	 * The database a client starts on, to check, create and drop the others.
	 */
	private static final String MAINTENANCE_DATABASE = "postgres";

	/**
	 * Host, port and credentials are kept so that selectDatabase can open each new connection with
	 * them.
	 */
	private final String host;
	private final int port;
	private final String user;
	private final String password;
	/**
	 * Copy-on-write, so report can iterate while another thread adds or removes a listener.
	 */
	private final List<SdbListener> listeners = new CopyOnWriteArrayList<>();
	/**
	 * Reentrant, so the thread that holds it for a transaction can still run statements through
	 * execute.
	 */
	private final ReentrantLock lock = new ReentrantLock();
	private Connection connection;
	/**
	 * The name as the caller gave it, not lower-cased; deleteDatabase compares it ignoring case.
	 */
	private String database;

	PostgresSdbClient(String host, int port, String user, String password) throws IOException {
		this.host = host;
		this.port = port;
		this.user = user;
		this.password = password;
		// Connects at once, so construction throws IOException when the server cannot be reached.
		selectDatabase(MAINTENANCE_DATABASE);
	}

	/**
	 * Runs one statement with its parameters bound and reports it to the listeners.
	 *
	 * @return the rows as a recordset for a query, else the count of changed rows
	 */
	private Object execute(SdbOperationType type, String sql, Object[] params, boolean query) throws IOException {
		// rows and success start at failure values, so the report in finally shows a failure when
		// preparing or running the statement throws.
		long start = System.currentTimeMillis();
		long rows = 0;
		boolean success = false;
		lock.lock();
		// The lock is taken before the statement is prepared, so selectDatabase cannot replace or
		// close the connection in the middle of a statement.
		try (PreparedStatement statement = connection.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) {
				// JDBC parameter positions start at 1.
				statement.setObject(i + 1, toParameter(params[i]));
			}
			Object result;
			if (query) {
				try (ResultSet rs = statement.executeQuery()) {
					// The whole result is copied into memory before the result set closes.
					Recordset recordset = toRecordset(rs);
					rows = recordset.getRowCount();
					result = recordset;
				}
			} else {
				statement.execute();
				// getUpdateCount gives -1 when the statement has no update count, which max turns
				// into 0.
				rows = Math.max(statement.getUpdateCount(), 0);
				// rows is a long, so it is boxed as Long, which is the cast that command relies
				// on.
				result = rows;
			}
			success = true;
			return result;
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage() + " [" + sql + "]", ex);
		} finally {
			// The lock is released before the listeners run, so they never run while holding it;
			// the report is made on success and on failure alike.
			lock.unlock();
			report(type, rows, System.currentTimeMillis() - start, success);
		}
	}

	private Recordset query(String sql, Object... params) throws IOException {
		return (Recordset) execute(SdbOperationType.SELECT, sql, params, true);
	}

	private long command(SdbOperationType type, String sql, Object... params) throws IOException {
		return (Long) execute(type, sql, params, false);
	}

	private void report(SdbOperationType type, long rows, long millis, boolean success) {
		for (SdbListener listener : listeners) {
			listener.operation(type, rows, millis, success);
		}
	}

	/**
	 * Text, numbers, booleans and null are bound as they are; other values (date-times, money,
	 * currencies, enums, references) as their text, which the server reads as the column's type.
	 */
	private static Object toParameter(Object value) {
		if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean) {
			return value;
		}
		// For example, a value of any other class is sent as its toString text, and with string
		// parameters untyped the server parses it as the target column's type.
		return value.toString();
	}

	/**
	 * The kind of a statement from its first word.
	 */
	private static SdbOperationType typeOf(String sql) {
		// For example, "  WITH t AS (...) select ..." gives "with" and so SELECT; an empty string
		// gives "" and falls to COMMAND.
		String word = sql.trim().split("\\s+", 2)[0].toLowerCase(Locale.ROOT);
		switch (word) {
		case "select":
		case "with":
			return SdbOperationType.SELECT;
		case "insert":
			return SdbOperationType.INSERT;
		case "update":
			return SdbOperationType.UPDATE;
		case "delete":
			return SdbOperationType.DELETE;
		case "create":
		case "alter":
		case "drop":
			return SdbOperationType.DDL;
		default:
			return SdbOperationType.COMMAND;
		}
	}

	/**
	 * Takes the server's internal type names, as given by getColumnTypeName and by
	 * information_schema udt_name; names not listed here, such as varchar, become StringField.
	 */
	private static RecordsetFieldType fieldTypeOf(String sqlType) {
		switch (sqlType) {
		case "int2":
		case "int4":
			return RecordsetFieldType.IntegerField;
		case "int8":
			return RecordsetFieldType.LongField;
		case "float4":
		case "float8":
			return RecordsetFieldType.DoubleField;
		// Any numeric column counts as money, whatever its scale.
		case "numeric":
			return RecordsetFieldType.MoneyField;
		case "bool":
			return RecordsetFieldType.BooleanField;
		case "timestamp":
		case "timestamptz":
			return RecordsetFieldType.DateTimeField;
		case "uuid":
			return RecordsetFieldType.GuidField;
		default:
			return RecordsetFieldType.StringField;
		}
	}

	/**
	 * The reverse of fieldTypeOf for created columns: integer reads back as int4, and
	 * numeric(15,2) reads back as numeric, so those types round-trip.
	 */
	private static String sqlTypeOf(RecordsetFieldType fieldType) {
		switch (fieldType) {
		case IntegerField:
			return "integer";
		case LongField:
			return "bigint";
		case DoubleField:
			return "double precision";
		case BooleanField:
			return "boolean";
		case DateTimeField:
			return "timestamp";
		case MoneyField:
			// Fifteen digits in all, two of them after the point.
			return "numeric(15,2)";
		case GuidField:
			return "uuid";
		default:
			return "text";
		}
	}

	private static RecordsetField[] fieldsOf(ResultSetMetaData md) throws SQLException {
		RecordsetField[] fields = new RecordsetField[md.getColumnCount()];
		for (int i = 0; i < fields.length; i++) {
			// The label is an alias when the query gives one; unquoted names come back lower case.
			fields[i] = new RecordsetField(i, md.getColumnLabel(i + 1), fieldTypeOf(md.getColumnTypeName(i + 1)));
		}
		return fields;
	}

	private static Recordset toRecordset(ResultSet rs) throws SQLException {
		RecordsetField[] fields = fieldsOf(rs.getMetaData());
		List<String[]> rows = new ArrayList<>();
		while (rs.next()) {
			rows.add(readRow(rs, fields.length));
		}
		// StaticRecordset keeps its data column by column.
		String[][] data = new String[fields.length][rows.size()];
		// Transposes the rows: for example, 2 rows of 3 fields become 3 arrays of 2, and row r of
		// field f lands at data[f][r].
		for (int r = 0; r < rows.size(); r++) {
			for (int f = 0; f < fields.length; f++) {
				data[f][r] = rows.get(r)[f];
			}
		}
		return new StaticRecordset(fields, data);
	}

	/**
	 * The current row's values as text.
	 */
	private static String[] readRow(ResultSet rs, int width) throws SQLException {
		String[] row = new String[width];
		for (int i = 0; i < width; i++) {
			// The server's text form of the value, or null for SQL NULL.
			row[i] = rs.getString(i + 1);
		}
		return row;
	}

	/**
	 * For example, "Invoice" gives "InvoiceId", which the server folds to "invoiceid".
	 */
	static String keyOf(String tableName) {
		return tableName + "Id";
	}

	@Override
	public SdbStatusCodes.DatabaseStatus checkDatabaseStatus(String databaseName) throws IOException {
		// The catalog holds folded names, so "MyDb" is looked up as "mydb".
		return query("select 1 from pg_database where datname = lower(?)", databaseName).isEmpty()
				? SdbStatusCodes.DatabaseStatus.NotFound
				: SdbStatusCodes.DatabaseStatus.Ok;
	}

	@Override
	public SdbStatusCodes.TableStatus checkTableStatus(String tableName) throws IOException {
		// Only the current schema is searched, so a table in another schema reports NotFound.
		return query("select 1 from information_schema.tables where table_schema = current_schema() and table_name = lower(?)", tableName).isEmpty()
				? SdbStatusCodes.TableStatus.NotFound
				: SdbStatusCodes.TableStatus.Ok;
	}

	@Override
	public void close() throws IOException {
		try {
			connection.close();
		} catch (SQLException ex) {
			throw new IOException(ex.getMessage(), ex);
		}
	}

	@Override
	public void createDatabase(String databaseName) throws IOException {
		// The name goes in unquoted; PostgreSQL refuses create database inside a transaction
		// block.
		command(SdbOperationType.DDL, "create database " + databaseName);
	}

	@Override
	public void createField(String tableName, String fieldName, RecordsetFieldType fieldType) throws IOException {
		command(SdbOperationType.DDL, "alter table " + tableName + " add column " + fieldName + " " + sqlTypeOf(fieldType));
	}

	@Override
	public void createReference(String tableName, String fieldName, String referencedTableName, String referencedFieldName) throws IOException {
		command(SdbOperationType.DDL, "alter table " + tableName + " add foreign key (" + fieldName + ") references " + referencedTableName + " (" + referencedFieldName + ")");
	}

	/**
	 * Creates the table with its serial primary key.
	 *
	 * @param tableName the table's name, which also names the key column {@code <tableName>Id}
	 * @param fullName  the name the table is created under, schema-qualified when it belongs
	 *                  to another schema than the current one
	 */
	@Override
	public void createTable(String tableName, String fullName) throws IOException {
		// For example, createTable("Invoice", "sales.Invoice") runs "create table sales.Invoice
		// (InvoiceId serial primary key)".
		command(SdbOperationType.DDL, "create table " + fullName + " (" + keyOf(tableName) + " serial primary key)");
	}

	@Override
	public SdbTransaction newTransaction() {
		// The lock is taken here and released in end, or released right away if autocommit cannot
		// be switched off.
		lock.lock();
		try {
			connection.setAutoCommit(false);
		} catch (SQLException ex) {
			lock.unlock();
			// Unchecked because newTransaction declares no checked exception.
			throw new UncheckedIOException(new IOException(ex.getMessage(), ex));
		}
		return new SdbTransaction() {
			// Makes a close after commit do nothing, for example when a try-with-resources block
			// ends.
			private boolean open = true;

			@Override
			public void commit() throws IOException {
				end(true);
			}

			@Override
			public void close() throws IOException {
				end(false);
			}

			/**
			 * Ends the transaction once; later calls do nothing.
			 */
			private void end(boolean commit) throws IOException {
				if (!open) {
					return;
				}
				// Cleared first, so each transaction ends at most once whatever the outcome.
				open = false;
				long start = System.currentTimeMillis();
				boolean success = false;
				try {
					if (commit) {
						connection.commit();
					} else {
						connection.rollback();
					}
					success = true;
				} catch (SQLException ex) {
					throw new IOException(ex.getMessage(), ex);
				} finally {
					try {
						// Autocommit is restored so later statements commit on their own; a
						// failure here marks the report as failed but does not throw.
						connection.setAutoCommit(true);
					} catch (SQLException ex) {
						success = false;
					}
					// The ReentrantLock must be released on the thread that called newTransaction,
					// or unlock throws IllegalMonitorStateException.
					lock.unlock();
					report(SdbOperationType.COMMAND, 0, System.currentTimeMillis() - start, success);
				}
			}
		};
	}

	@Override
	public void defineFieldDefaultValue(String tableName, String fieldName, RecordsetDefaultValue defaultValue) throws IOException {
		String value;
		switch (defaultValue.getType()) {
		case CURRENT_DATE_TIME:
			// Timestamp without time zone, matching the "timestamp" column type that DateTimeField
			// creates.
			value = "localtimestamp";
			break;
		case NEW_GUID:
			value = "gen_random_uuid()";
			break;
		default:
			// Any other default type is rejected before SQL is sent.
			throw new IllegalArgumentException("No SQL default for " + defaultValue);
		}
		command(SdbOperationType.DDL, "alter table " + tableName + " alter column " + fieldName + " set default " + value);
	}

	/**
	 * Deletes the rows whose key ({@code <Table>Id}) the recordset holds.
	 */
	@Override
	public void deleteData(String tableName, Recordset recordset) throws IOException {
		// The key field is found before the first delete, so a recordset without it deletes
		// nothing.
		int keyIndex = keyIndexOf(tableName, recordset);
		for (int row = 0; row < recordset.getRowCount(); row++) {
			// One statement per row: without an open transaction, rows deleted before a failing
			// row stay deleted.
			command(SdbOperationType.DELETE, "delete from " + tableName + " where " + keyOf(tableName) + " = ?", recordset.getValue(keyIndex, row));
		}
	}

	private static int keyIndexOf(String tableName, Recordset recordset) throws IOException {
		RecordsetField key = recordset.getFieldMap().get(keyOf(tableName));
		if (key == null) {
			throw new IOException("The recordset has no field " + keyOf(tableName));
		}
		return key.getIndex();
	}

	/**
	 * Drops the database, leaving it first if this client is on it.
	 */
	@Override
	public void deleteDatabase(String databaseName, boolean assertExists) throws IOException {
		// Compared ignoring case because the connection used the lower-cased name; PostgreSQL
		// cannot drop the database a session is on.
		if (databaseName.equalsIgnoreCase(database)) {
			selectDatabase(MAINTENANCE_DATABASE);
		}
		// For example, with assertExists false this runs "drop database if exists x with (force)",
		// and force ends other sessions on it.
		command(SdbOperationType.DDL, "drop database " + (assertExists ? "" : "if exists ") + databaseName + " with (force)");
	}

	@Override
	public void deleteFields(String tableName, String... fieldNames) throws IOException {
		// For example, ("T", "a", "b") gives "alter table T drop column a, drop column b" as one
		// statement.
		command(SdbOperationType.DDL, "alter table " + tableName + " " + Arrays.stream(fieldNames).map(f -> "drop column " + f).collect(Collectors.joining(", ")));
	}

	@Override
	public void deleteTable(String tableName) throws IOException {
		command(SdbOperationType.DDL, "drop table " + tableName);
	}

	@Override
	public long getTableLength(String tableName) throws IOException {
		// count(*) comes back as text and is parsed as a long.
		return Long.parseLong(query("select count(*) from " + tableName).getValue(0));
	}

	@Override
	public Recordset getSnapshot(String tableName) throws IOException {
		// An empty field list makes the other overload select every column.
		return getSnapshot(tableName, new String[0]);
	}

	/**
	 * Reads the table's rows one by one; the reader reports to the listeners when it is closed.
	 */
	@Override
	public RecordReader reader(String tableName) throws IOException {
		// The lock covers only preparing and running the query; rows are read later through next
		// without it, and the statement stays open until the reader is closed.
		lock.lock();
		try {
			PreparedStatement statement = connection.prepareStatement("select * from " + tableName);
			return new Reader(statement, statement.executeQuery());
		} catch (SQLException ex) {
			// Reported here with zero rows and zero time, since no Reader exists to report on
			// close.
			report(SdbOperationType.SELECT, 0, 0, false);
			throw new IOException(ex.getMessage(), ex);
		} finally {
			lock.unlock();
		}
	}

	@Override
	public Recordset getSnapshot(String tableName, String... fieldNames) throws IOException {
		// For example, ("T", "a", "b") gives "select a, b from T".
		return query("select " + (fieldNames.length == 0 ? "*" : String.join(", ", fieldNames)) + " from " + tableName);
	}

	/**
	 * Inserts each row of the recordset; a row without a key value gets the next one.
	 *
	 * @return the inserted rows as the table holds them
	 */
	@Override
	public Recordset insertData(String tableName, Recordset recordset) throws IOException {
		return writeRows(tableName, recordset, true);
	}

	/**
	 * @return the key of the new row
	 */
	@Override
	public long insertData(String tableName, Map<String, Object> data) throws IOException {
		// For example, {Name=x, Qty=2} gives "insert into T (Name, Qty) values (?, ?)"; the keys
		// and values come from the same map, so their orders match.
		String sql = data.isEmpty()
				? "insert into " + tableName + " default values"
				: "insert into " + tableName + " (" + String.join(", ", data.keySet()) + ") values (" + String.join(", ", Collections.nCopies(data.size(), "?")) + ")";
		// Run as a query because returning yields a row, though it is reported as INSERT.
		Recordset rs = (Recordset) execute(SdbOperationType.INSERT, sql + " returning " + keyOf(tableName), data.values().toArray(), true);
		return Long.parseLong(rs.getValue(0));
	}

	@Override
	public Iterable<String> listDatabases() throws IOException {
		// Template databases are excluded.
		return column(query("select datname from pg_database where not datistemplate order by datname"));
	}

	private static List<String> column(Recordset rs) {
		List<String> values = new ArrayList<>();
		for (int row = 0; row < rs.getRowCount(); row++) {
			values.add(rs.getValue(0, row));
		}
		return values;
	}

	@Override
	public Iterable<String> listFields(String tableName) throws IOException {
		// Names come back lower case as the catalog stores them, in column order.
		return column(query("select column_name from information_schema.columns where table_schema = current_schema() and table_name = lower(?) order by ordinal_position", tableName));
	}

	@Override
	public Iterable<SdbFieldMetadata> listFieldMetadata(String tableName) throws IOException {
		Recordset rs = query("select column_name, udt_name from information_schema.columns where table_schema = current_schema() and table_name = lower(?) order by ordinal_position", tableName);
		List<SdbFieldMetadata> fields = new ArrayList<>();
		for (int row = 0; row < rs.getRowCount(); row++) {
			// The index is the row's position in the ordered result, starting at 0.
			fields.add(new SdbFieldMetadata(row, rs.getValue(0, row), fieldTypeOf(rs.getValue(1, row))));
		}
		return fields;
	}

	@Override
	public Iterable<String> listTables() throws IOException {
		return column(query("select table_name from information_schema.tables where table_schema = current_schema() order by table_name"));
	}

	/**
	 * Connects to the database (its name in lower case, as unquoted DDL created it), replacing
	 * the current connection once the new one is open.
	 */
	@Override
	public void selectDatabase(String databaseName) throws IOException {
		Properties properties = new Properties();
		properties.setProperty("user", user);
		properties.setProperty("password", password);
		// The driver then sends String parameters without a type; otherwise text bound to an
		// integer or timestamp column would be rejected as varchar.
		properties.setProperty("stringtype", "unspecified");
		lock.lock();
		try {
			// The new connection opens before the old one closes, so a failed connect leaves the
			// current connection and database in place.
			Connection opened = DriverManager.getConnection("jdbc:postgresql://" + host + ":" + port + "/" + databaseName.toLowerCase(Locale.ROOT), properties);
			if (connection != null) {
				connection.close();
			}
			connection = opened;
			database = databaseName;
		} catch (SQLException ex) {
			throw new IOException("Cannot connect to database " + databaseName + " on " + host + ":" + port + ": " + ex.getMessage(), ex);
		} finally {
			lock.unlock();
		}
	}

	/**
	 * Updates each row of the recordset by its key.
	 *
	 * @return the updated rows as the table holds them
	 */
	@Override
	public Recordset updateData(String tableName, Recordset recordset) throws IOException {
		return writeRows(tableName, recordset, false);
	}

	private Recordset writeRows(String tableName, Recordset recordset, boolean insert) throws IOException {
		// Only updates need the key field before the first row, to find each row.
		int keyIndex = insert ? -1 : keyIndexOf(tableName, recordset);
		// "where false" gives the table's columns with no rows; each row reread below is appended
		// to it.
		StaticRecordset result = (StaticRecordset) query("select * from " + tableName + " where false");
		for (int row = 0; row < recordset.getRowCount(); row++) {
			Map<String, Object> values = new LinkedHashMap<>();
			for (int field = 0; field < recordset.getFieldCount(); field++) {
				String value = recordset.getValue(field, row);
				boolean key = recordset.getFieldName(field).equalsIgnoreCase(keyOf(tableName));
				// The key is left out of updates, where it goes into the where clause instead; for
				// inserts it is left out only when empty. For example, "" lets serial assign the
				// key, while "7" inserts key 7.
				if (!key || insert && value != null && !value.isEmpty()) {
					values.put(recordset.getFieldName(field), value);
				}
			}
			long id = insert ? insertData(tableName, values) : Long.parseLong(recordset.getValue(keyIndex, row));
			if (!insert) {
				// Put back under its canonical name so that updateData(map) finds it.
				values.put(keyOf(tableName), id);
				updateData(tableName, values);
			}
			// Reread so the result holds server defaults and the server's text for each value.
			Recordset written = query("select * from " + tableName + " where " + keyOf(tableName) + " = ?", id);
			String[][] data = new String[written.getFieldCount()][1];
			for (int field = 0; field < data.length; field++) {
				data[field][0] = written.getValue(field);
			}
			result.addRows(data);
		}
		return result;
	}

	/**
	 * Updates the row whose key ({@code <Table>Id}, in any case) the map holds with the map's
	 * other values.
	 *
	 * @return the key of the row
	 */
	@Override
	public long updateData(String tableName, Map<String, Object> data) throws IOException {
		// Copied so the caller's map keeps its key entry.
		Map<String, Object> values = new LinkedHashMap<>(data);
		Object id = null;
		// Iterates the original while removing from the copy; if several names match the key
		// ignoring case, the last one's value is used.
		for (String name : data.keySet()) {
			if (name.equalsIgnoreCase(keyOf(tableName))) {
				id = values.remove(name);
			}
		}
		if (id == null) {
			throw new IOException("No " + keyOf(tableName) + " to update " + tableName + " by");
		}
		// A map holding only the key runs no statement and just returns the key.
		if (!values.isEmpty()) {
			List<Object> params = new ArrayList<>(values.values());
			params.add(id);
			// For example, {TId=5, Name=x} gives "update T set Name = ? where TId = ?" with
			// parameters x and 5.
			command(SdbOperationType.UPDATE, "update " + tableName + " set " + values.keySet().stream().map(k -> k + " = ?").collect(Collectors.joining(", ")) + " where " + keyOf(tableName) + " = ?", params.toArray());
		}
		// The key's text is parsed, so a non-numeric key throws NumberFormatException.
		return Long.parseLong(id.toString());
	}

	@Override
	public String getServerInfo() {
		return executeQuery("select version()").getValue(0);
	}

	/**
	 * Failures surface as UncheckedIOException.
	 */
	@Override
	public Recordset executeQuery(String query, Object... params) {
		try {
			// The kind from typeOf only labels the report; the statement always runs as a query.
			return (Recordset) execute(typeOf(query), query, params, true);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	/**
	 * Failures surface as UncheckedIOException.
	 */
	@Override
	public void executeCommand(String commandString, Object... params) {
		try {
			command(typeOf(commandString), commandString, params);
		} catch (IOException ex) {
			throw new UncheckedIOException(ex);
		}
	}

	private static String indexName(String tableName, String... fieldNames) {
		// For example, ("T", "a", "b") gives "T_a_b_idx", so deleteIndex finds the index only with
		// the same fields in the same order.
		return tableName + "_" + String.join("_", fieldNames) + "_idx";
	}

	@Override
	public void createIndex(String tableName, String... fieldNames) {
		// "if not exists" makes a repeated call do nothing.
		executeCommand("create index if not exists " + indexName(tableName, fieldNames) + " on " + tableName + " (" + String.join(", ", fieldNames) + ")");
	}

	@Override
	public void deleteIndex(String tableName, String... fieldNames) {
		executeCommand("drop index if exists " + indexName(tableName, fieldNames));
	}

	@Override
	public void renameDatabase(String databaseName, String newDatabaseName, boolean assertExists) throws IOException {
		// Without assertExists a missing database returns quietly; with it, the server's error
		// surfaces.
		if (!assertExists && checkDatabaseStatus(databaseName) != SdbStatusCodes.DatabaseStatus.Ok) {
			return;
		}
		command(SdbOperationType.DDL, "alter database " + databaseName + " rename to " + newDatabaseName);
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public int getPort() {
		return port;
	}

	@Override
	public SdbManagementSystem getDbmsType() {
		return SdbManagementSystem.Postgres;
	}

	@Override
	public void addListener(SdbListener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(SdbListener listener) {
		listeners.remove(listener);
	}

	/**
	 * Record view of the row a result set was last moved to.
	 */
	private class Reader implements RecordReader {
		private final PreparedStatement statement;
		private final ResultSet rs;
		private final RecordsetField[] fields;
		/**
		 * Case-insensitive, so "Name" finds the lower-case column "name".
		 */
		private final NavigableMap<String, RecordsetField> fieldMap = new TreeMap<>(String::compareToIgnoreCase);
		/**
		 * Set when the Reader is built, after the query ran, so the reported time covers reading
		 * up to close.
		 */
		private final long start = System.currentTimeMillis();
		private String[] row;
		/**
		 * -1 before the first next, so rowIndex + 1 is the count of rows read.
		 */
		private int rowIndex = -1;

		Reader(PreparedStatement statement, ResultSet rs) throws SQLException {
			this.statement = statement;
			this.rs = rs;
			this.fields = fieldsOf(rs.getMetaData());
			for (RecordsetField field : fields) {
				fieldMap.put(field.getName(), field);
			}
		}

		@Override
		public boolean next() throws IOException {
			try {
				// Cleared first, so exists() is false after the last row or a failed read.
				row = null;
				if (!rs.next()) {
					return false;
				}
				row = readRow(rs, fields.length);
				rowIndex++;
				return true;
			} catch (SQLException ex) {
				throw new IOException(ex.getMessage(), ex);
			}
		}

		@Override
		public void close() throws IOException {
			try {
				// Closing the statement also closes its result set.
				statement.close();
			} catch (SQLException ex) {
				throw new IOException(ex.getMessage(), ex);
			} finally {
				report(SdbOperationType.SELECT, rowIndex + 1, System.currentTimeMillis() - start, true);
			}
		}

		@Override
		public int getFieldCount() {
			return fields.length;
		}

		@Override
		public RecordsetField getField(int index) {
			return fields[index];
		}

		@Override
		public Map<String, RecordsetField> getFieldMap() {
			return fieldMap;
		}

		@Override
		public int getFieldIndex(String name) {
			// An unknown name has no entry here, so this throws NullPointerException instead of
			// giving -1.
			return fieldMap.get(name).getIndex();
		}

		@Override
		public String getValue(int fieldIndex) {
			// Before the first next or after the last row, row is null and this throws
			// NullPointerException.
			return row[fieldIndex];
		}

		@Override
		public int getRowIndex() {
			return rowIndex;
		}

		@Override
		public boolean exists() {
			return row != null;
		}
	}
}
