package eu.prideno.metrics.midland;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.function.Supplier;

/**
 * The channel to Midland endpoints: each sending asks the provider for an endpoint and writes the
 * lines to it over TCP.
 */
public final class MetricsConnection
{
	private static volatile Supplier<MetricMidlandEndpoint> provider;

	/**
	 * Set the callback that gives the endpoint of each sending (null when there is none).
	 */
	public static void setProvider(Supplier<MetricMidlandEndpoint> endpointProvider)
	{
		provider = endpointProvider;
	}

	/**
	 * Write the lines, each ended by a newline, to the provider's next endpoint.
	 */
	public static void send(List<String> lines) throws IOException
	{
		Supplier<MetricMidlandEndpoint> current = provider;
		MetricMidlandEndpoint endpoint = current == null ? null : current.get();
		if (endpoint == null) throw new IOException("No Midland endpoint");
		try (Socket socket = new Socket())
		{
			socket.connect(new InetSocketAddress(endpoint.host, endpoint.port), 5000);
			Writer writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
			for (String line : lines) writer.write(line + "\n");
			writer.flush();
		}
	}
}
