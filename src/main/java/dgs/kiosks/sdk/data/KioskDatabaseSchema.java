package dgs.kiosks.sdk.data;

import eu.prideno.common.sdb.RecordsetDefaultValue;
import eu.prideno.common.sdb.RecordsetFieldType;
import eu.prideno.db.DatabaseSchemaRunner;

import java.io.IOException;

/**
 * The kiosk's database schema: every public no-argument step expects the tables of one part of the
 * kiosk (steps run sorted by name).
 */
public class KioskDatabaseSchema extends DatabaseSchemaRunner
{

	/**
	 * Settings of the kiosk (key and value).
	 */
	public void property() throws IOException
	{
		expectTable("Property")
			.expectField("Key", RecordsetFieldType.StringField)
			.expectField("Value", RecordsetFieldType.StringField);
	}

	/**
	 * Alerts raised by the kiosk's parts.
	 */
	public void alert() throws IOException
	{
		expectTable("Alert")
			.expectField("Component", RecordsetFieldType.StringField)
			.expectField("Class", RecordsetFieldType.StringField)
			.expectField("Text", RecordsetFieldType.StringField)
			.expectField("Severity", RecordsetFieldType.StringField)
			.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
	}

	/**
	 * The current value of each state (class and component) and every change of it.
	 */
	public void state() throws IOException
	{
		expectTable("State")
			.expectField("Class", RecordsetFieldType.StringField)
			.expectField("Component", RecordsetFieldType.StringField)
			.expectField("Value", RecordsetFieldType.StringField)
			.expectField("Visible", RecordsetFieldType.BooleanField);
		expectTable("StateChange")
			.expectField("State", RecordsetFieldType.IntegerField)
			.expectField("Class", RecordsetFieldType.StringField)
			.expectField("Component", RecordsetFieldType.StringField)
			.expectField("NewValue", RecordsetFieldType.StringField)
			.expectField("OldValue", RecordsetFieldType.StringField)
			.expectField("Created", RecordsetDefaultValue.DEFAULT_VALUE_CURRENT_DATETIME);
	}

}
