package eu.prideno.metrics;

import eu.prideno.common.logging.Log;
import eu.prideno.metrics.midland.MetricsConnection;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * The process's metrics: sums collected by name and, once Midland reporting is enabled, sent every
 * few seconds to a Midland endpoint as plain text lines {@code <prefix>.<name> <sum> <epoch seconds>}.
 * A sum is reset when it is sent; sums that could not be sent are kept for the next attempt.
 */
public final class Metrics
{
	/**
	 * Time between two sendings.
	 */
	static final long SEND_INTERVAL_MILLIS = 5000;

	private static final Map<String, Long> SUMS = new TreeMap<>();
	private static String prefix = "";
	private static Thread sender;

	/**
	 * Set the prefix of every metric name: {@code cmctx.grid.host.service}.
	 */
	public static synchronized void setPrefix(String cmctx, String grid, String host, String service)
	{
		prefix = cmctx + "." + grid + "." + host + "." + service + ".";
	}

	/**
	 * Start sending the sums to the endpoints given by {@link MetricsConnection#setProvider}.
	 */
	public static synchronized void enableMidland()
	{
		if (sender != null) return;
		sender = new Thread(() ->
		{
			while (true)
			{
				try
				{
					Thread.sleep(SEND_INTERVAL_MILLIS);
				}
				catch (InterruptedException ex)
				{
					return;
				}
				send();
			}
		}, "Metrics");
		sender.setDaemon(true);
		sender.start();
	}

	/**
	 * Add a value to the named sum.
	 */
	public static synchronized void addSum(String name, long value)
	{
		SUMS.merge(name, value, Long::sum);
	}

	private static void send()
	{
		Map<String, Long> sums;
		String namePrefix;
		synchronized (Metrics.class)
		{
			if (SUMS.isEmpty()) return;
			sums = new TreeMap<>(SUMS);
			SUMS.clear();
			namePrefix = prefix;
		}
		long seconds = System.currentTimeMillis() / 1000;
		List<String> lines = new ArrayList<>();
		sums.forEach((name, sum) -> lines.add(namePrefix + name + " " + sum + " " + seconds));
		try
		{
			MetricsConnection.send(lines);
		}
		catch (IOException ex)
		{
			Log.warning("Metrics not sent: " + ex.getMessage());
			sums.forEach(Metrics::addSum);
		}
	}
}
