package dgs.sdk.dgman.types;

/**
 * How a transaction was paid, as the management server names it; a transaction's PayModel column
 * holds the constant's name.
 */
public enum PayModel {
}
