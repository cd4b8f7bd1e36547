/*
 * Tests BaseSyncService against a ManagementServerStub on local ports. It checks what each run
 * posts to /device/sync, that the cursors hold back rows that are not ready, and that an operator
 * from the stub's data file is stored. It also checks that an offline alert is raised once per
 * streak of failures and that a disabled sync posts nothing. The last test starts the whole
 * program and waits for it to sync with the address set in its own database. The first two tests
 * rebuild the "mgmttest" schema from scratch and build their own Sync, whose expedite requests are
 * recorded rather than scheduled.
 */
package dgs.kiosks.sdk.paystation.services;

import dgs.kiosks.sdk.KioskCommonFiles;
import dgs.kiosks.sdk.ProvisionFiles;
import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.data.KioskDatabaseSchema;
import dgs.sdk.dgman.ManagementServerStub;

import com.google.gson.JsonObject;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;

import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;

import static org.junit.jupiter.api.Assertions.*;

/**
 * In name order, "cursors…" runs first, then "runs…", then "theProgram…", which starts the whole
 * program last.
 */
@TestMethodOrder(MethodOrderer.MethodName.class)
class BaseSyncServiceTest {
    /**
     * The service as the program sets it up (prefix "sync"), noting the expedite it asks for.
     */
    static class Sync extends BaseSyncService {
        /**
         * Holds the last delay passed to expedite; 0 means none was asked since it was last
         * cleared.
         */
        long expedited;

        Sync(SdbClientConnection db) {
            // The prefix "sync" makes the service read sync.enabled, sync.url and sync.id.
            propertyNamePrefix = "sync";
            HashMap<Class, Object> provisioned = new HashMap<>();
            provisioned.put(SdbClientConnection.class, db);
            // The map, keyed by class, hands the service the database connection it uses.
            provision(provisioned);
        }

        @Override
        protected void expedite(long millis) {
            expedited = millis;
        }
    }

    /** An empty kiosk database whose sync posts as the given device to the stand-in on port 18203. */
    private static SdbClientConnection syncDatabase(String id) throws Exception {
        SdbClientConnection db = new SdbClientConnection(SdbManagementSystem.Postgres, "mgmttest");
        // Dropping and recreating the public schema empties the database before the kiosk schema
        // is built.
        db.executeCommand("drop schema public cascade; create schema public");
        new KioskDatabaseSchema().run(db);
        db.setProperty("sync.enabled", true);
        db.setProperty("sync.url", "http://127.0.0.1:18203");
        db.setProperty("sync.id", id);
        return db;
    }

    @Test
    void cursorsPassNoRowThatIsNotSentYet(@TempDir Path dir) throws Exception {
        SdbClientConnection db = syncDatabase("k2");
        // Transaction and TransactionChange are created by the test itself, with the columns the
        // sync reads.
        db.executeCommand("create table Transaction (TransactionId serial primary key, CashReported int, CashIn int, CardIn int, "
                + "CashRequested int, CashOut int, ProductMenu int, Created timestamp, Terminated timestamp, TransactionType text, "
                + "ClientData text, ProductData text, ProductRef text, TerminalData text, Close text, BbStatus text, "
                + "BbTransactionNo text, BbTransactionHash text, BbSent timestamp, PayModel text)");
        db.executeCommand("create table TransactionChange (TransactionChangeId serial primary key, Transaction text)");
        // 201 transactions changed from the last to the first, so the first has the highest change id
        db.executeCommand("insert into Transaction (CashIn) select 0 from generate_series(1, 201)");
        // Change ids 1..201 point to transactions 201..1, so transaction 1 has change id 201.
        db.executeCommand("insert into TransactionChange (Transaction) select i from generate_series(201, 1, -1) i");
        // The first ServiceCash row is still open (no Done) when the first run happens; the second
        // is done.
        db.insert("ServiceCash").addValue("Name", "open").execute();
        db.insert("ServiceCash").addValue("Name", "done").addValue("Done", DateTime.now()).execute();
        File data = dir.resolve("data.json").toFile();
        Files.writeString(data.toPath(), "{}");
        ManagementServerStub server = new ManagementServerStub(18203, data);
        try {
            Sync sync = new Sync(db);
            sync.execute();
            // Closing the open row between runs makes it sendable on the second run.
            db.executeCommand("update ServiceCash set Done = now()");
            sync.execute();
            JsonObject sent = server.lastBody.get("/device/sync");
            // The second post holds the one transaction change the first run left.
            assertEquals(1, sent.getAsJsonArray("transactionChanges").size());
            // Both ServiceCash rows come on the second run: the cursor did not move past the row
            // that was still open on the first run.
            assertEquals(2, sent.getAsJsonArray("serviceCash").size());
        }
        finally {
            // The stub is stopped in finally so the next test can bind port 18203 again.
            server.stop();
        }
    }

    @Test
    void runsSendRowsPastTheCursorsApplyOperatorsAndAlertOncePerFailureStreak(@TempDir Path dir) throws Exception {
        SdbClientConnection db = syncDatabase("k1");
        db.insert("CashContainer").addValue("Name", "box").addValue("Value", 500).addValue("Count", 2).addValue("Sum", 1000).execute();
        db.addAlert("test", "test.alert", "alert 1", AlertSeverity.Error);
        // That makes 250 alerts in all; the first run sends 200 and the second the remaining 50.
        db.executeCommand("insert into Alert (Component, Class, Text, Severity) select 'test', 'test.alert', 'alert ' || i, 'Info' from generate_series(2, 250) i");
        long state = db.insert("State").addValue("Class", "door").addValue("Component", "front").addValue("Value", "open").addValue("Visible", true).executeAndGetId();
        db.insert("StateChange").addValue("State", state).addValue("Class", "door").addValue("Component", "front")
                .addValue("OldValue", "closed").addValue("NewValue", "open").execute();
        File data = dir.resolve("data.json").toFile();
        // The stub's data gives one operator, with id 7 and name "jan".
        Files.writeString(data.toPath(), "{operators: [{operatorId: 7, name: 'jan', role: 'service', pendingChange: '00000000-0000-0000-0000-000000000000'}]}");
        ManagementServerStub server = new ManagementServerStub(18203, data);
        Sync sync = new Sync(db);
        try {
            sync.execute();
            JsonObject sent = server.lastBody.get("/device/sync");
            assertEquals(200, sent.getAsJsonArray("alerts").size());
            assertEquals(1, sent.getAsJsonArray("cashSnapshots").size());
            JsonObject change = sent.getAsJsonArray("stateChanges").get(0).getAsJsonObject();
            assertEquals("closed", change.get("oldValue").getAsString());
            assertTrue(change.get("visible").getAsBoolean());
            // The first run, which leaves 50 alerts unsent, asks for an expedite of 10_000; the
            // second, which sends the rest, asks for none.
            assertEquals(10_000, sync.expedited);
            Recordset operator = db.select("Operator", 7);
            assertEquals("jan", operator.getValue("Name"));
            // After the run, operator 7 is stored with its name and a Deleted date.
            assertNotNull(operator.getDateTime("Deleted"));

            // Clearing the field shows whether the next run calls expedite again.
            sync.expedited = 0;
            sync.execute();
            sent = server.lastBody.get("/device/sync");
            assertEquals(50, sent.getAsJsonArray("alerts").size());
            assertEquals(0, sent.getAsJsonArray("cashSnapshots").size());
            assertEquals(0, sent.getAsJsonArray("stateChanges").size());
            assertEquals(0, sync.expedited);

            server.stop();
            sync.execute();
            sync.execute();
            // Two failed runs in a row give only one sync.offline alert.
            assertEquals(1, db.select("Alert", "Class", "sync.offline").getRowCount());
            server = new ManagementServerStub(18203, data);
            sync.execute();
            server.stop();
            sync.execute();
            // A successful run ends the streak, so the next failure adds a second alert.
            assertEquals(2, db.select("Alert", "Class", "sync.offline").getRowCount());

            db.setProperty("sync.enabled", false);
            server = new ManagementServerStub(18203, data);
            sync.execute();
            // With sync disabled, the fresh stub receives no post at all.
            assertTrue(server.lastBody.isEmpty());
        }
        finally {
            server.stop();
        }
    }

    @Test
    void theProgramSyncsWithTheServerOfItsSettings(@TempDir Path dir) throws Exception {
        File data = dir.resolve("data.json").toFile();
        Files.writeString(data.toPath(), "{}");
        ManagementServerStub server = new ManagementServerStub(18204, data);
        try (ProvisionFiles files = new ProvisionFiles()) {
            files.remember(KioskCommonFiles.MIDLAND_METRICS_CONFIG_FILE);
            RaspuiApplication.main(new String[] {"mgmttest"});
            SdbClientConnection db = RaspuiApplication.getDb();
            // The settings are written after start, so the running program picks them up from the
            // database.
            db.setProperty("sync.url", "http://127.0.0.1:18204");
            db.setProperty("sync.id", "kiosk-1");
            db.setProperty("sync.enabled", true);
            // Polls every 100 ms, at most 300 times, which is about 30 seconds.
            for (int i = 0; i < 300 && !server.lastBody.containsKey("/device/sync"); i++) Thread.sleep(100);
            // Syncing is turned off before the assert, so the program stops posting to the stub.
            db.setProperty("sync.enabled", false);
            // The stub keeps cursors per device id, here "kiosk-1".
            assertTrue(server.lastBody.containsKey("/device/sync") && server.cursors.containsKey("kiosk-1"));
        }
        finally {
            server.stop();
        }
    }
}
