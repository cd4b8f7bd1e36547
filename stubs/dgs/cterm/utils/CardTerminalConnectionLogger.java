/*
 * Stand-in for the card terminal library's CardTerminalConnectionLogger (the card terminal device
 * and its library can't be had here): hands the traffic of terminal connections to its consumers.
 */
package dgs.cterm.utils;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;

/**
 * Passes every piece of traffic exchanged with a card terminal, with its sender, to the registered
 * consumers.
 */
public final class CardTerminalConnectionLogger {

	private static final List<BiConsumer<ConnectionActor, String>> consumers = new CopyOnWriteArrayList<>();

	public static void registerConsumer(BiConsumer<ConnectionActor, String> consumer) {
		consumers.add(consumer);
	}

	public static void unregisterConsumer(BiConsumer<ConnectionActor, String> consumer) {
		consumers.remove(consumer);
	}

	/**
	 * Logs traffic sent by {@code actor}.
	 */
	public static void log(ConnectionActor actor, String data) {
		consumers.forEach(c -> c.accept(actor, data));
	}
}
