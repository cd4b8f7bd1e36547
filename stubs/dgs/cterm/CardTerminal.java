/*
 * Stand-in for the card terminal library's CardTerminal (the payment card terminal device and its
 * driver can't be had here): a plain emulated terminal. Its connection test connects to
 * host:port, or, with no port in the address, to a terminal emulator it opens on host; it sends
 * ENQ and a test request, expects ACK and the test answer, and logs the traffic of both sides
 * through CardTerminalConnectionLogger.
 */
package dgs.cterm;

import dgs.cterm.data.CardTerminalOperationResult;
import dgs.cterm.utils.CardTerminalConnectionLogger;
import dgs.cterm.utils.ConnectionActor;

import eu.prideno.common.intf.CancellationSemaphore;
import eu.prideno.common.logging.Log;

import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;
import java.util.function.Consumer;

/**
 * A card terminal reached over TCP with a line-based STX/ETX protocol.
 */
public class CardTerminal {

	private static final String TEST_REQUEST = "<STX>TEST<ETX>";
	private static final String TEST_ANSWER = "<STX>TEST OK<ETX>";

	private final String host;
	/**
	 * 0 when the terminal is emulated on {@link #host}.
	 */
	private final int port;

	CardTerminal(String address) {
		int colon = address.lastIndexOf(':');
		host = colon < 0 ? address : address.substring(0, colon);
		port = colon < 0 ? 0 : Integer.parseInt(address.substring(colon + 1));
	}

	/**
	 * @return the protocol the terminal speaks
	 */
	public String getType() {
		return port == 0 ? "STX/ETX (emulated)" : "STX/ETX";
	}

	/**
	 * @return host, or host:port
	 */
	public String getAddress() {
		return port == 0 ? host : host + ":" + port;
	}

	/**
	 * Tests the connection on a thread of its own and calls back with the result: CANCELLED as soon
	 * as the semaphore is cancelled or timed out while waiting for the terminal.
	 */
	public void testConnection(Consumer<CardTerminalOperationResult> callback, CancellationSemaphore semaphore) {
		Thread thread = new Thread(() -> callback.accept(test(semaphore)), "cterm-test");
		thread.setDaemon(true);
		thread.start();
	}

	private CardTerminalOperationResult test(CancellationSemaphore semaphore) {
		try (ServerSocket emulator = port == 0 ? new ServerSocket(0, 1, InetAddress.getByName(host)) : null) {
			if (emulator != null) {
				emulate(emulator);
			}
			try (Socket socket = new Socket(host, emulator == null ? port : emulator.getLocalPort())) {
				socket.setSoTimeout(100);
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.US_ASCII);
				InputStream in = socket.getInputStream();
				for (String[] step : new String[][] { { "<ENQ>", "<ACK>" }, { TEST_REQUEST, TEST_ANSWER } }) {
					send(out, step[0]);
					String answer = receive(in, semaphore);
					if (answer == null) {
						return CardTerminalOperationResult.CANCELLED;
					}
					if (!answer.equals(step[1])) {
						return CardTerminalOperationResult.ERROR;
					}
				}
				send(out, "<ACK>");
				return CardTerminalOperationResult.OK;
			}
		}
		catch (IOException e) {
			Log.warning("Card terminal at " + getAddress() + " not reachable", e);
			return CardTerminalOperationResult.ERROR;
		}
	}

	private static void send(PrintWriter out, String data) {
		CardTerminalConnectionLogger.log(ConnectionActor.PC, data);
		out.println(data);
	}

	/**
	 * @return the next line the terminal sent, null when cancelled first
	 */
	private static String receive(InputStream in, CancellationSemaphore semaphore) throws IOException {
		StringBuilder line = new StringBuilder();
		while (true) {
			try {
				int b = in.read();
				if (b < 0) {
					throw new EOFException("Card terminal closed the connection");
				}
				if (b == '\n') {
					CardTerminalConnectionLogger.log(ConnectionActor.TERMINAL, line.toString());
					return line.toString();
				}
				if (b != '\r') {
					line.append((char) b);
				}
			}
			catch (SocketTimeoutException e) {
				if (semaphore.isCancelled()) {
					return null;
				}
			}
		}
	}

	/**
	 * The emulated terminal: serves one connection, answering ENQ with ACK, the test request with
	 * the test answer and anything else with NAK, until the host's closing ACK.
	 */
	private static void emulate(ServerSocket server) {
		Thread thread = new Thread(() -> {
			try (Socket socket = server.accept();
				BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.US_ASCII));
				PrintWriter out = new PrintWriter(socket.getOutputStream(), true, StandardCharsets.US_ASCII)) {
				String request;
				while ((request = in.readLine()) != null && !request.equals("<ACK>")) {
					out.println(request.equals("<ENQ>") ? "<ACK>" : request.equals(TEST_REQUEST) ? TEST_ANSWER : "<NAK>");
				}
			}
			catch (IOException e) {
				Log.warning("Card terminal emulator stopped", e);
			}
		}, "cterm-emulator");
		thread.setDaemon(true);
		thread.start();
	}
}
