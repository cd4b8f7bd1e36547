package eu.prideno.sdk.common.ushm.db;

import eu.prideno.common.sdb.client.SdbClientConnection;

import java.time.LocalDate;

/**
 * Device bookkeeping in the kiosk's database.
 */
public final class DeviceDbSupport
{
	/**
	 * Take today's cash snapshot: a CashSnapshot row (date as {@code yyyy-MM-dd}, name, value, count
	 * and sum) for every cash container that has none for today.
	 */
	public static void checkSnapshot(SdbClientConnection db)
	{
		String today = LocalDate.now().toString();
		db.executeCommand("insert into CashSnapshot (Date, CashContainer, Name, Value, Count, Sum) select ?, c.CashContainerId, c.Name, c.Value, c.Count, c.Sum"
				+ " from CashContainer c where not exists (select 1 from CashSnapshot s where s.Date = ? and s.CashContainer = c.CashContainerId)", today, today);
	}
}
