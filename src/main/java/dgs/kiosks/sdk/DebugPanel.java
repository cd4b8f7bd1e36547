package dgs.kiosks.sdk;

import javax.swing.JComponent;

/**
 * A panel of debugging aids the main window may hold.
 */
public class DebugPanel extends JComponent {
}
