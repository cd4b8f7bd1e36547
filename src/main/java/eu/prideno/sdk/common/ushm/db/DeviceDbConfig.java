package eu.prideno.sdk.common.ushm.db;

import eu.prideno.db.DB;

import java.util.ArrayList;
import java.util.List;

/**
 * The cash devices' configuration as the database holds it.
 */
public class DeviceDbConfig
{

	private static DeviceDbConfig instance;

	private final List<CashContainer> cashContainers = new ArrayList<>();

	private DeviceDbConfig()
	{
		DB.getDB().executeQuery("select * from CashContainer order by CashContainerId").stream()
			.forEach(r -> cashContainers.add(new CashContainer(r)));
	}

	/**
	 * @param reload true to read the database again, false to reuse the last read
	 * @return the configuration
	 */
	public static synchronized DeviceDbConfig getInstance(boolean reload)
	{
		if (instance == null || reload)
		{
			instance = new DeviceDbConfig();
		}
		return instance;
	}

	/**
	 * @return the cash containers, ordered by id
	 */
	public List<CashContainer> getCashContainers()
	{
		return cashContainers;
	}
}
