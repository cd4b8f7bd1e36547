package dgs.kiosks.sdk.devices;

import dgs.kiosks.sdk.data.DBHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The kiosk's switches (GPIO inputs: doors, keys, sensors).
 */
public final class Switches
{

	private static final Map<Integer, Boolean> switches = new ConcurrentHashMap<>();

	private Switches()
	{
	}

	/**
	 * @return the switch's state, false for one never set
	 */
	public static boolean getSwitch(int id)
	{
		return switches.getOrDefault(id, false);
	}

	/**
	 * Forces switch {@code id} to {@code value}; the state is kept and recorded as the state
	 * gpio/{@code id}.
	 */
	public static void debugSwitch(int id, boolean value)
	{
		switches.put(id, value);
		DBHelper.setState("gpio", "" + id, "" + value);
	}
}
