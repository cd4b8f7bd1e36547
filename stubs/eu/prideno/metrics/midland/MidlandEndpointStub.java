package eu.prideno.metrics.midland;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for a Midland metrics endpoint, on 127.0.0.1: accepts the plain text metric lines that
 * {@link MetricsConnection} sends over TCP and prints each one.
 * <p>
 * Start: {@code java eu.prideno.metrics.midland.MidlandEndpointStub <port>}.
 */
public class MidlandEndpointStub
{
	public static void main(String[] args) throws IOException
	{
		try (ServerSocket server = new ServerSocket(Integer.parseInt(args[0]), 50, InetAddress.getByName("127.0.0.1")))
		{
			System.out.println("Midland endpoint stand-in on 127.0.0.1:" + args[0]);
			while (true)
			{
				Socket socket = server.accept();
				new Thread(() -> print(socket)).start();
			}
		}
	}

	private static void print(Socket socket)
	{
		try (socket; BufferedReader reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8)))
		{
			for (String line = reader.readLine(); line != null; line = reader.readLine()) System.out.println(line);
		}
		catch (IOException ex)
		{
			System.out.println("Connection failed: " + ex);
		}
	}
}
