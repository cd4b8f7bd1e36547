/*
 * A JLabel subclass with no members of its own.
 */
package dgs.kiosks.sdk.ui.components;

import javax.swing.JLabel;

public class RaspuiBaseTextComponent extends JLabel {
}
