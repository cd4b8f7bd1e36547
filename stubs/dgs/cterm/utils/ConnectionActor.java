/*
 * Stand-in for the card terminal library's ConnectionActor (the card terminal device and its
 * library can't be had here): the side of the connection that sent logged traffic.
 */
package dgs.cterm.utils;

/**
 * Sender of a piece of terminal traffic.
 */
public enum ConnectionActor {
	PC,
	TERMINAL
}
