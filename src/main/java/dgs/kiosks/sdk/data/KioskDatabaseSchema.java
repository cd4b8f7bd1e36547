package dgs.kiosks.sdk.data;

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
	 * The management server's side: operators received from it, the daily cash snapshots, and the
	 * media playlist with its files.
	 */
	public void sync() throws IOException
	{
		expectTable("Operator")
			.expectField("Name", RecordsetFieldType.StringField)
			.expectField("DisplayName", RecordsetFieldType.StringField)
			.expectField("Role", RecordsetFieldType.StringField)
			.expectField("Secret", RecordsetFieldType.StringField)
			.expectField("Deleted", RecordsetFieldType.DateTimeField);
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
