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
		load();
	}

	/**
	 * Reads the containers: one already handed out, found by id, takes the new figures of its row,
	 * and a new row is added.
	 */
	private void load()
	{
		DB.getDB().executeQuery("select * from CashContainer order by CashContainerId").stream().forEach(r -> {
			CashContainer known = cashContainers.stream().filter(cc -> cc.getCashContainerId().equals(r.getValue("CashContainerId")))
				.findFirst().orElse(null);
			if (known == null)
			{
				cashContainers.add(new CashContainer(r));
			}
			else
			{
				known.read(r);
			}
		});
	}

	/**
	 * @param reload true to read the database again, false to reuse the last read
	 * @return the configuration, the same one each time
	 */
	public static synchronized DeviceDbConfig getInstance(boolean reload)
	{
		if (instance == null)
		{
			instance = new DeviceDbConfig();
		}
		else if (reload)
		{
			instance.load();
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
