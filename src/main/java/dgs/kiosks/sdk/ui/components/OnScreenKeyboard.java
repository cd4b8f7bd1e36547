/*
 * Declares the OnScreenKeyboard type with no members of its own.
 */
package dgs.kiosks.sdk.ui.components;

public class OnScreenKeyboard {



}
