/*
 * Integration tests of the database layer against a live PostgreSQL server. startDatabase drops
 * rectest, then DB.startDatabase creates it and runs the Schema steps. Those steps record their
 * names in steps and keep the runner that later tests use for inserts, queries, SQL files and
 * transactions. Other tests cover insertOrUpdate, the Property and Alert tables, saving and
 * loading DatabaseSchemaObject subclasses with references, and the DDL and data calls of
 * SdbClient. A child JVM started through main checks that a failed login ends the process. All
 * tests share one database, so Gadget, which the schema creates, is there for each of them.
 */
package eu.prideno.db;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.data.Money;
import eu.prideno.common.sdb.DatabaseTransaction;
import eu.prideno.common.sdb.RecordReader;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.RecordsetAggregation;
import eu.prideno.common.sdb.RecordsetAggregationType;
import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.SdbStatusCodes;
import eu.prideno.common.sdb.StaticRecordset;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClient;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbListener;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.db.annotations.DefaultValue;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Runs against the PostgreSQL server on 127.0.0.1:5432; the database rectest is made anew.
 */
class DatabaseTest
{

	/**
	 * Static, so the assertions can read the step names the runner instance wrote during startup.
	 */
	static final List<String> steps = new ArrayList<>();

	/**
	 * Its public methods run as schema steps; the first test shows before runs first, after runs
	 * last, and the two table steps run in between.
	 */
	public static class Schema extends DatabaseSchemaRunner
	{
		static Schema runner;

		public void before()
		{
			steps.add("before");
			// Keeping this instance lets runnerDelegatesRowsQueriesFilesAndTransactions call its
			// helpers once the schema run is over.
			runner = this;
		}

		public void gadgets() throws IOException
		{
			steps.add("gadgets");
			// Whichever of the two steps runs first creates Gadget with its gadgetid key; the
			// other adds its columns to it. Created defaults to the current date and time.
			expectTable("Gadget").expectField("Name", RecordsetFieldType.StringField).expectField("Price", RecordsetFieldType.MoneyField)
				.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
		}

		public void counts() throws IOException
		{
			steps.add("counts");
			expectTable("Gadget").expectField("Count", RecordsetFieldType.IntegerField);
		}

		public void after()
		{
			steps.add("after");
		}
	}

	public static class FailingSchema extends DatabaseSchemaRunner
	{
		public void broken() throws IOException
		{
			// The failing drop must come out of runSchema as a DatabaseSchemaError.
			executeCommand("drop table NoSuchTable");
		}
	}

	public static class Owner extends DatabaseSchemaObject
	{
		public String name;
	}

	/**
	 * Saved to the table Item, which schemaObjectsSaveLoadAndReference queries by that name.
	 */
	public static class ItemDTO extends DatabaseSchemaObject
	{
		public String name;
		public int qty;
		public Money price;
		/**
		 * Created and guid are left unset in the test and filled by these defaults on save; a new
		 * guid is 36 characters long.
		 */
		@DefaultValue(RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
		public DateTime created;
		@DefaultValue(RecordsetDefaultValue.DEFAULT_VALUE_NEW_GUID)
		public String guid;
		/**
		 * Initialised here so that set can be called on any new item.
		 */
		public Reference<Owner> owner = new Reference<>();
		public transient String note;
	}

	@BeforeAll
	static void startDatabase() throws Exception
	{
		// The client connects to the postgres database to drop rectest and is closed by the try
		// block.
		try (SdbClient maintenance = new SdbClientConnection(SdbManagementSystem.Postgres, "postgres").getSdbClient())
		{
			maintenance.deleteDatabase("rectest", false);
		}
		// Passing Schema.class runs its steps against the newly created database.
		DB.startDatabase("rectest", SdbManagementSystem.Postgres, Schema.class);
	}

	/**
	 * Started by {@link #wrongPasswordEndsInTheExitPath}: exits with 504 on the login failure.
	 */
	public static void main(String[] args) throws IOException
	{
		// Runs in a child JVM whose working directory holds config/database.json, with no schema
		// steps.
		DB.startDatabase("rectest", SdbManagementSystem.Postgres, null);
	}

	private static List<String> list(Iterable<?> values)
	{
		// Turns any Iterable into strings with String.valueOf so it compares with List.of.
		return StreamSupport.stream(values.spliterator(), false).map(String::valueOf).collect(Collectors.toList());
	}

	@Test
	void startDatabaseCreatesTheDatabaseAndRunsTheSchemaSteps() throws IOException
	{
		assertEquals("rectest", DB.getDB().getDatabase());
		assertEquals("before", steps.get(0));
		assertEquals("after", steps.get(3));
		assertEquals(4, steps.size());
		// The middle steps run in no fixed order; the first one creates the table.
		assertEquals(List.of("count", "created", "gadgetid", "name", "price"),
			list(DB.getDB().getSdbClient().listFields("Gadget")).stream().sorted().collect(Collectors.toList()));
	}

	@Test
	void failingSchemaStepFailsTheRun()
	{
		// The failure of the broken step must reach the caller as DatabaseSchemaError.
		assertThrows(DatabaseSchemaError.class, () -> DB.runSchema(FailingSchema.class));
	}

	@Test
	void wrongPasswordEndsInTheExitPath(@TempDir File dir) throws Exception
	{
		new File(dir, "config").mkdir();
		// The child reads this config from its working directory: the test catalog with a wrong
		// password.
		Files.writeString(new File(dir, "config/database.json").toPath(), "{\"catalog\":\"rectest\",\"password\":\"wrong\"}");
		// Uses the same JDK and class path with DatabaseTest as the main class, so main runs; the
		// child's output goes to out.txt and becomes the assertion message.
		Process process = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
			DatabaseTest.class.getName()).directory(dir).redirectErrorStream(true).redirectOutput(new File(dir, "out.txt")).start();
		// waitFor returns true only if the child exits within 60 seconds.
		assertTrue(process.waitFor(60, TimeUnit.SECONDS));
		// Runtime.exit(504); the system keeps the low 8 bits of the status.
		assertEquals(504 & 0xFF, process.exitValue(), Files.readString(new File(dir, "out.txt").toPath()));
	}

	@Test
	void runnerDelegatesRowsQueriesFilesAndTransactions() throws IOException
	{
		Schema db = Schema.runner;
		// addValueIf with false leaves Count out, so it reads 0 below. executeAndGetId returns the
		// new GadgetId.
		long pen = db.insert("Gadget").addValue("Name", "pen").addValue("Price", new Money(250)).addValueIf("Count", 7, false).executeAndGetId();
		// The price is given as the text "1.25" in a map.
		db.insert("Gadget", Map.of("Name", "cup", "Price", "1.25"));
		// With true, the unknown NoSuchField does not fail the insert, and the ink row is added.
		db.insert("Gadget", true).addValue("Name", "ink").addValue("NoSuchField", 1).execute();
		Recordset rs = db.select("Gadget", (int) pen);
		assertEquals("pen", rs.getValue("name"));
		assertEquals(0, rs.getInteger("count"));
		assertNotNull(rs.getDateTime("created"));
		// pen's 2.50 plus cup's 1.25 gives 3.75; ink has no price.
		assertEquals("3.75", RecordsetAggregation.get(RecordsetAggregationType.Sum, db.executeQuery("select Price from Gadget"), 0));

		db.update("Gadget", (int) pen).addValue("Count", 3).execute();
		// The comma-separated field list matches the values in order: Name = pen and Price = 2.50.
		assertEquals(3, db.select("Gadget", "Name,Price", "pen", new Money(250)).getInteger("Count"));
		// In the map, GadgetId picks the row and Name is the new value.
		db.update("Gadget", Map.of("GadgetId", pen, "Name", "pencil"));
		// Selecting by a field array returns only those columns, in lower case.
		assertEquals(List.of("gadgetid", "name"), list(db.select("Gadget", new String[] { "GadgetId", "Name" }, pen).getFieldMap().keySet()));
		assertEquals("pencil", db.select("Gadget", String.valueOf(pen)).getValue("Name"));

		assertTrue(list(db.listSqlFiles()).containsAll(List.of("gadgets-named.sql", "set-count.sql")));
		db.executeCommandFile("set-count.sql", 10, "cup", "cup");
		assertEquals(11, db.select("Gadget", "Name", "cup").getInteger("Count"));
		// The pattern %c% matches cup and pencil but not ink, giving n = 2.
		assertEquals(2, db.executeQueryFile("gadgets-named.sql", "%c%").getInteger("n"));

		// Closing the transaction without commit undoes the update, so cup's Count is still 11
		// afterwards.
		try (DatabaseTransaction tx = db.newTransaction())
		{
			db.executeCommand("update Gadget set Count = 0");
		}
		assertEquals(11, db.select("Gadget", "Name", "cup").getInteger("Count"));
		try (DatabaseTransaction tx = db.newTransaction())
		{
			// Deleting with a recordset removes the rows it holds; the commit keeps the delete.
			db.delete("Gadget", db.select("Gadget", "Name", "cup"));
			tx.commit();
		}
		assertTrue(db.select("Gadget", "Name", "cup").isEmpty());
		db.delete("Gadget", (int) pen);
		assertEquals(List.of("ink"), db.select("Gadget").stream().map(r -> r.getValue("name")).collect(Collectors.toList()));
	}

	@Test
	void insertOrUpdateWritesTheRowOfItsKey() throws IOException
	{
		SdbClientConnection db = DB.getDB();
		db.expectTable("Operator").expectField("Name", RecordsetFieldType.StringField).expectField("Role", RecordsetFieldType.StringField);
		// A null id inserts a new row and returns its generated id as a string.
		String id = db.insertOrUpdate("Operator", null).addValue("Name", "ann").execute();
		assertEquals("ann", db.select("Operator", id).getValue("Name"));
		// The first call inserts row 77; the second finds it, sets Role and keeps Name bob.
		assertEquals("77", db.insertOrUpdate("Operator", "77").addValue("Name", "bob").execute());
		assertEquals("77", db.insertOrUpdate("Operator", "77").addValue("Role", "admin").execute());
		// A key field and value find ann's row, so her id comes back.
		assertEquals(id, db.insertOrUpdate("Operator", "Name", "ann").addValue("Role", "user").execute());
		// No row has Name cid and Role user, so a new row is inserted with a new id.
		assertNotEquals(id, db.insertOrUpdate("Operator", "Name,Role", "cid", "user").execute());
		Recordset rs = db.executeQuery("select Name, Role from Operator order by Name");
		assertEquals(List.of("ann:user", "bob:admin", "cid:user"), rs.stream().map(r -> r.getValue("name") + ":" + r.getValue("role")).collect(Collectors.toList()));
	}

	@Test
	void propertiesAndAlertsLiveInTheirTables() throws IOException
	{
		SdbClientConnection db = DB.getDB();
		// Unset properties read as null, 0 and false.
		assertNull(db.getPropertyStr("sync.url"));
		assertEquals(0, db.getPropertyInt("sync.count"));
		assertFalse(db.getPropertyBool("sync.enabled"));
		db.setProperty("sync.url", "http://127.0.0.1:1");
		db.setProperty("sync.count", 5);
		db.setProperty("sync.enabled", true);
		// Setting a key again overwrites it, so Property keeps one row per key, as the count below
		// checks.
		db.setProperty("sync.count", 6);
		// The DateTime is stored as its string and parsed back by getPropertyDateTime.
		db.setProperty("sync.when", new DateTime(2024, 5, 1, 10, 20, 30, 0).toString());
		assertEquals("http://127.0.0.1:1", db.getPropertyStr("sync.url"));
		assertEquals(6, db.getPropertyInt("sync.count"));
		assertTrue(db.getPropertyBool("sync.enabled"));
		assertEquals(new DateTime(2024, 5, 1, 10, 20, 30, 0), db.getPropertyDateTime("sync.when"));
		assertEquals(1, db.select("Property", "Key", "sync.count").getRowCount());

		db.addAlert("sync", "sync.offline", "Error while synchronizing", AlertSeverity.Error);
		db.addAlert("cterm", "cterm.test", "Failed", AlertSeverity.Error);
		// The query and the mapping of the sync service's alert upload.
		List<String> alerts = db.executeQuery("select * from Alert where AlertId > ? order by AlertId limit 200;", 0).stream()
			.map(e -> e.getValue("component") + "/" + e.getValue("class") + "/" + e.getValue("text") + "/" + e.getValue("severity") + "/" + (e.getDateTime("created") != null))
			.collect(Collectors.toList());
		// Severity reads as its enum name, and created is filled on insert.
		assertEquals(List.of("sync/sync.offline/Error while synchronizing/Error/true", "cterm/cterm.test/Failed/Error/true"), alerts);
	}

	@Test
	void schemaObjectsSaveLoadAndReference()
	{
		Owner owner = new Owner();
		owner.name = "dora";
		// The owner is saved first, so the item's reference points to a stored row.
		owner.save();
		ItemDTO item = new ItemDTO();
		item.name = "lamp";
		item.qty = 2;
		item.price = new Money(1999);
		item.owner.set(owner);
		item.save();

		// Loading by id rebuilds the item; created and guid now hold their database defaults.
		ItemDTO loaded = DatabaseSchemaObject.load(ItemDTO.class, item.getId());
		assertEquals(item.getId(), loaded.getId());
		assertEquals("lamp", loaded.name);
		assertEquals(new Money(1999), loaded.price);
		assertNotNull(loaded.created);
		assertEquals(36, loaded.guid.length());
		// getFromDB loads the referenced Owner row.
		assertEquals("dora", loaded.owner.getFromDB().name);

		// A loaded object whose reference is re-pointed in place saves it with the changed value.
		Owner other = new Owner();
		other.name = "bob";
		other.save();
		loaded.owner.set(other);
		loaded.qty = 5;
		// Saving a loaded object updates its row instead of inserting one, so Item still has one
		// row.
		loaded.save();
		ItemDTO again = DatabaseSchemaObject.load(ItemDTO.class, item.getId());
		assertEquals(5, again.qty);
		assertEquals("bob", again.owner.getFromDB().name);
		assertEquals(1, DB.getDB().executeQuery("select count(*) from Item").getInteger("count"));
		Recordset rs = DB.getDB().executeQuery("select * from Item");
		// Loading from a recordset reads the row at its cursor.
		assertEquals(loaded.guid, DatabaseSchemaObject.load(ItemDTO.class, rs).guid);
	}

	@Test
	void clientDoesEachJobInSql() throws Exception
	{
		SdbClient c = DB.getDB().getSdbClient();
		List<String> ops = new ArrayList<>();
		// The listener records each operation's type, row count and success; each DDL call reports
		// 0 rows.
		SdbListener listener = (type, rows, millis, success) -> ops.add(type + ":" + rows + ":" + success);
		c.addListener(listener);
		c.createTable("Part", "Part");
		c.createField("Part", "Label", RecordsetFieldType.StringField);
		c.createField("Part", "Gadget", RecordsetFieldType.LongField);
		c.createReference("Part", "Gadget", "Gadget", "GadgetId");
		c.createIndex("Part", "Label");
		// The failing command throws UncheckedIOException and still notifies the listener, with
		// success false.
		assertThrows(UncheckedIOException.class, () -> c.executeCommand("drop table NoSuchTable"));
		c.removeListener(listener);
		assertEquals(List.of("DDL:0:true", "DDL:0:true", "DDL:0:true", "DDL:0:true", "DDL:0:true", "DDL:0:false"), ops);

		// createTable added partid as the first, integer column, ahead of the two created fields.
		assertEquals(List.of("partid:IntegerField", "label:StringField", "gadget:LongField"),
			StreamSupport.stream(c.listFieldMetadata("Part").spliterator(), false).map(f -> f.getName() + ":" + f.getFieldType()).collect(Collectors.toList()));
		// The reference rejects a Gadget id with no matching row.
		assertThrows(IOException.class, () -> c.insertData("Part", Map.of("Gadget", 999999)));
		long x = c.insertData("Part", Map.of("Label", "x"));
		StaticRecordset rows = new StaticRecordset(new String[] { "Label" }, new String[][] { { "y", "z" } });
		// The returned recordset holds the new ids in its first column: x + 1 and x + 2.
		Recordset inserted = c.insertData("Part", rows);
		assertEquals(List.of(x + 1, x + 2), List.of(Long.parseLong(inserted.getValue(0, 0)), Long.parseLong(inserted.getValue(0, 1))));
		// Built column by column: y's PartId with the new Label Y.
		StaticRecordset changed = new StaticRecordset(new String[] { "PartId", "Label" }, new String[][] { { inserted.getValue(0, 0) }, { "Y" } });
		assertEquals("Y", c.updateData("Part", changed).getValue("label"));
		// A map update finds the row by partid and returns that id.
		assertEquals(x, c.updateData("Part", Map.of("partid", x, "Label", "X")));
		assertEquals(3, c.getTableLength("Part"));
		List<String> labels = new ArrayList<>();
		// The reader walks the rows one at a time and is closed by the try block.
		try (RecordReader reader = c.reader("Part"))
		{
			while (reader.next())
			{
				labels.add(reader.getValue("Label"));
			}
		}
		assertEquals(List.of("X", "Y", "z"), labels.stream().sorted().collect(Collectors.toList()));
		// Removes the Y row, leaving 2 rows.
		c.deleteData("Part", changed);
		// A field list limits the snapshot to those columns.
		assertEquals(1, c.getSnapshot("Part", "Label").getFieldCount());
		assertEquals(2, c.getSnapshot("Part").getRowCount());
		c.deleteIndex("Part", "Label");
		c.deleteFields("Part", "Gadget");
		assertEquals(List.of("partid", "label"), list(c.listFields("Part")));
		// Table names come back in lower case.
		assertTrue(list(c.listTables()).contains("part"));
		c.deleteTable("Part");
		assertEquals(SdbStatusCodes.TableStatus.NotFound, c.checkTableStatus("Part"));

		assertTrue(c.getServerInfo().startsWith("PostgreSQL"));
		// Deleting rectestb first lets the create succeed even if an earlier run left it behind.
		c.deleteDatabase("rectestb", false);
		c.createDatabase("rectestb");
		c.renameDatabase("rectestb", "rectestc", true);
		assertTrue(list(c.listDatabases()).contains("rectestc"));
		// rectestb no longer exists after the rename, and this call still completes without an
		// exception.
		c.renameDatabase("rectestb", "rectestd", false);
		c.deleteDatabase("rectestc", true);
		assertEquals(SdbStatusCodes.DatabaseStatus.NotFound, c.checkDatabaseStatus("rectestc"));
	}

}
