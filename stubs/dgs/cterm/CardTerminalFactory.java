/*
 * Stand-in for the card terminal library's CardTerminalFactory (the card terminal device and its
 * library can't be had here): gives the plain emulated terminal of CardTerminal at the address of
 * the kiosk's "cterm.address" property (host[:port], 127.0.0.1 when unset).
 */
package dgs.cterm;

import eu.prideno.common.utils.StringUtils;
import eu.prideno.db.DB;

/**
 * Gives the card terminal the kiosk is set up for.
 */
public class CardTerminalFactory {

	private static final CardTerminalFactory CURRENT = new CardTerminalFactory();

	/**
	 * @return the factory of the kiosk's card terminal
	 */
	public static CardTerminalFactory current() {
		return CURRENT;
	}

	/**
	 * @return the terminal, at the address the settings name now
	 */
	public CardTerminal get() {
		String address = DB.getDB().getPropertyStr("cterm.address");
		return new CardTerminal(StringUtils.isNullOrEmpty(address) ? "127.0.0.1" : address);
	}
}
