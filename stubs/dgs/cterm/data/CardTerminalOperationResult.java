/*
 * Stand-in for the card terminal library's CardTerminalOperationResult (the card terminal device
 * and its library can't be had here).
 */
package dgs.cterm.data;

/**
 * Outcome of a card terminal operation.
 */
public enum CardTerminalOperationResult {
	/** The terminal answered as expected. */
	OK,
	/** The terminal could not be reached or answered wrongly. */
	ERROR,
	/** The operation was cancelled or timed out. */
	CANCELLED
}
