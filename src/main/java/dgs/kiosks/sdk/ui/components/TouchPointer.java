package dgs.kiosks.sdk.ui.components;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JComponent;

/**
 * The marker shown where the screen was pressed: a disc in the foreground colour that fills its
 * bounds, which the touch screen shrinks frame by frame.
 */
public class TouchPointer extends JComponent {

	@Override
	protected void paintComponent(Graphics g) {
		((Graphics2D) g).setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		g.setColor(getForeground());
		g.fillOval(0, 0, getWidth(), getHeight());
	}

}
