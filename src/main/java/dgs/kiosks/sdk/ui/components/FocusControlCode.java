package dgs.kiosks.sdk.ui.components;

/**
 * Actions a focus control tells the focused component to play.
 */
public enum FocusControlCode {
}
