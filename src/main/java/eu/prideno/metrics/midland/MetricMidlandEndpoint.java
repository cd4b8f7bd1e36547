package eu.prideno.metrics.midland;

/**
 * A Midland endpoint's address, as the metrics configuration names it.
 */
public class MetricMidlandEndpoint
{
	String host;
	int port;

	/**
	 * @return {@code host:port}
	 */
	@Override
	public String toString()
	{
		return host + ":" + port;
	}
}
