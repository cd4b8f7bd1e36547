/*
 * Declares the tables and fields that the kiosk's code writes. DBHelper.setState fills State and
 * StateChange, and CashAccept raises CashContainer counts and adds CashFlow rows. Service creates
 * the Service, ServiceOp and ServiceCash rows. Each step only names tables with their fields and
 * types. Because the Created fields default to the current date-time, no insert in this code sets
 * them. main hands this class to DB.startDatabase.
 */
package dgs.kiosks.sdk.data;

import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.DatabaseSchemaRunner;

import java.io.IOException;

/**
 * The kiosk's database schema: every public no-argument step expects the tables of one part of the
 * kiosk.
 */
public class KioskDatabaseSchema extends DatabaseSchemaRunner {

    /**
     * The current value of each state (class and component) and every change of it.
     */
    public void state() throws IOException {
        // Component may be null: DBHelper.setState matches it through coalesce(Component, ''), so
        // a null and an empty component find the same row.
        expectTable("State")
            .expectField("Class", RecordsetFieldType.StringField)
            .expectField("Component", RecordsetFieldType.StringField)
            .expectField("Value", RecordsetFieldType.StringField)
            .expectField("Visible", RecordsetFieldType.BooleanField);
        // State holds the StateId of the changed State row, and OldValue stays null for the change
        // that first created the state.
        expectTable("StateChange")
            .expectField("State", RecordsetFieldType.IntegerField)
            .expectField("Class", RecordsetFieldType.StringField)
            .expectField("Component", RecordsetFieldType.StringField)
            .expectField("NewValue", RecordsetFieldType.StringField)
            .expectField("OldValue", RecordsetFieldType.StringField)
            .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
    }

    /**
     * The cash containers and every move of cash into or out of them.
     */
    public void cash() throws IOException {
        // Value is one piece's value in hundredths. CashAccept raises Count by the pieces stacked
        // and Sum by value times count, so 3 pieces of 5000 add 3 and 15000.
        expectTable("CashContainer")
            .expectField("Name", RecordsetFieldType.StringField)
            .expectField("Value", RecordsetFieldType.IntegerField)
            .expectField("Count", RecordsetFieldType.IntegerField)
            .expectField("Sum", RecordsetFieldType.IntegerField)
            .expectField("Capacity", RecordsetFieldType.IntegerField)
            .expectField("WebComponentIndex", RecordsetFieldType.StringField)
            .expectField("WebComponentClass", RecordsetFieldType.StringField);
        // Change is the number of pieces moved. Service and Transaction are written only when the
        // current ids are non-zero, so either may stay empty.
        expectTable("CashFlow")
            .expectField("CashContainer", RecordsetFieldType.IntegerField)
            .expectField("Value", RecordsetFieldType.IntegerField)
            .expectField("Change", RecordsetFieldType.IntegerField)
            .expectField("Service", RecordsetFieldType.IntegerField)
            .expectField("Transaction", RecordsetFieldType.IntegerField)
            .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
    }

    /**
     * Service visits, the operations done in them and the cash they changed per container.
     */
    public void service() throws IOException {
        // Service.getServiceId inserts a row with only Convoy set to false, so Operator and
        // Terminated start empty.
        expectTable("Service")
            .expectField("Operator", RecordsetFieldType.StringField)
            .expectField("Convoy", RecordsetFieldType.BooleanField)
            .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME)
            .expectField("Terminated", RecordsetFieldType.DateTimeField);
        // Each row names its Service row and the text given to Service.logOperation or
        // Service.checkCash.
        expectTable("ServiceOp")
            .expectField("Service", RecordsetFieldType.IntegerField)
            .expectField("Operation", RecordsetFieldType.StringField)
            .expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
        // The expectation is kept in a variable so the loop below can add the paired count and sum
        // fields to the same table.
        SdbClientConnection.TableExpectation serviceCash = expectTable("ServiceCash")
            .expectField("Service", RecordsetFieldType.IntegerField)
            .expectField("CashContainer", RecordsetFieldType.IntegerField)
            .expectField("Name", RecordsetFieldType.StringField)
            .expectField("Value", RecordsetFieldType.IntegerField)
            .expectField("Currency", RecordsetFieldType.StringField)
            .expectField("Done", RecordsetFieldType.DateTimeField);
        // Five prefixes give ten integer fields. Service.checkCash fills them from one container's
        // count before and after: before 10 and after 7 give CountChange -3, CountAdded 0 and
        // CountGivenBack 3.
        for (String count : new String[] { "Before", "After", "Change", "Added", "GivenBack" }) {
            serviceCash.expectField("Count" + count, RecordsetFieldType.IntegerField)
                .expectField("Sum" + count, RecordsetFieldType.IntegerField);
        }
    }

    /**
     * The management server's side: operators received from it, the daily cash snapshots, and the
     * media playlist with its files.
     */
    public void sync() throws IOException {
        expectTable("Operator")
            .expectField("Name", RecordsetFieldType.StringField)
            .expectField("DisplayName", RecordsetFieldType.StringField)
            .expectField("Role", RecordsetFieldType.StringField)
            .expectField("Secret", RecordsetFieldType.StringField)
            .expectField("Deleted", RecordsetFieldType.DateTimeField);
        // Date is a string field, kept next to copies of a container's Name, Value, Count and Sum.
        expectTable("CashSnapshot")
            .expectField("Date", RecordsetFieldType.StringField)
            .expectField("CashContainer", RecordsetFieldType.IntegerField)
            .expectField("Name", RecordsetFieldType.StringField)
            .expectField("Value", RecordsetFieldType.IntegerField)
            .expectField("Count", RecordsetFieldType.IntegerField)
            .expectField("Sum", RecordsetFieldType.IntegerField);
        expectTable("MediaPlayList")
            .expectField("Url", RecordsetFieldType.StringField)
            .expectField("Name", RecordsetFieldType.StringField)
            .expectField("PlaylistTime", RecordsetFieldType.StringField)
            .expectField("PlaylistHash", RecordsetFieldType.StringField);
        expectTable("MediaFile")
            .expectField("MediaPlayList", RecordsetFieldType.IntegerField)
            .expectField("LocalFile", RecordsetFieldType.StringField)
            .expectField("RemoteFile", RecordsetFieldType.StringField)
            .expectField("Type", RecordsetFieldType.StringField)
            .expectField("Seconds", RecordsetFieldType.IntegerField)
            .expectField("Repeats", RecordsetFieldType.IntegerField);
    }

}
