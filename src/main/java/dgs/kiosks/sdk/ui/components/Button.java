/*
 * Draws a rounded touch button and fires its listeners when a press that began on it ends inside
 * it; the press is also passed on to the parent. The text is translated through Language at every
 * paint. The theme's font and colour replace the defaults once useInRuntime runs. Snapshots and
 * debugClick let the debug server find and press the button.
 */
package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.components.lang.Language;
import dgs.kiosks.sdk.ui.testable.IRaspuiTestable;
import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.UUID;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

/**
 * A touch button in the theme's colours: a press that is released over the button fires its action.
 */
public class Button extends JComponent implements IRaspuiDesigntimeComponent, ITranslatable, IRaspuiTestable {

	private String text;
	private String actionCommand = null;
	private ActionListener actionListener;
	/**
	 * Set by a press on this button and cleared on release; it also picks the fill colour.
	 */
	private boolean pressed = false;

	public Button() {
		setFont(new Font(Font.DIALOG, Font.PLAIN, 16));
		setForeground(Color.black);
		setSize(120, 40);
		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				pressed = true;
				repaint();
				// The press goes on to the page as well, which records it and shows the touch marker.
				Container parent = getParent();
				// The event is converted to the parent's coordinates, so a press at (5, 5) of a
				// button placed at (20, 60) arrives at (25, 65) of the page.
				if (parent != null)
					parent.dispatchEvent(SwingUtilities.convertMouseEvent(Button.this, e, parent));
			}

			@Override
			public void mouseReleased(MouseEvent e) {
				// Both checks are needed: a release outside the bounds cancels the press, and a
				// release with no earlier press here fires nothing.
				boolean fire = pressed && contains(e.getPoint());
				pressed = false;
				repaint();
				if (fire)
					fireAction();
			}
		});
	}

	@Override
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	public void setActionCommand(String actionCommand) {
		this.actionCommand = actionCommand;
	}

	public void addActionListener(ActionListener l) {
		// The multicaster chains listeners in the order they are added, so adding the same
		// listener twice makes it run twice.
		actionListener = AWTEventMulticaster.add(actionListener, l);
	}

	private void fireAction() {
		if (actionListener != null)
			actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, actionCommand));
	}

	@Override
	public void useInRuntime() {
		// Like Label: the theme's font and colour.
		GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
		if (gt != null) {
			setFont(gt.getDefaultFont(0));
			setForeground(gt.getDefaultBackground(0));
		}
	}

	@Override
	protected void paintComponent(Graphics g) {
		Graphics2D g2d = (Graphics2D) g;
		g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
		// The corner arc is a third of the shorter side, giving 20 for a 344x60 button.
		int arc = Math.min(getWidth(), getHeight()) / 3;
		g.setColor(pressed ? new Color(0xB0C4DE) : new Color(0xF4F6F8));
		g.fillRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		g.setColor(getForeground());
		g.drawRoundRect(0, 0, getWidth() - 1, getHeight() - 1, arc, arc);
		String txt = Language.get(this);
		if (txt != null) {
			g.setFont(getFont());
			FontMetrics fm = g.getFontMetrics();
			// The text is centred but starts at least 4 px in and is limited to the width less 8;
			// a 100 px wide text on a 344 px button starts at 122.
			TextDraw.drawLimitedString(g, Math.max(4, (getWidth() - fm.stringWidth(txt)) / 2),
				(getHeight() - fm.getHeight()) / 2 + fm.getAscent(), getWidth() - 8, txt);
		}
	}

	/**
	 * Random for each instance, so snapshots of two buttons with the same text stay apart.
	 */
	String guid = UUID.randomUUID().toString();

	@Override
	public PageElementSnapshot getSnapshot() {
		return PageElementSnapshot.of(this, SwingUtilities.getAncestorOfClass(RaspuiPage.class, this), guid, text);
	}

	@Override
	public void debugClick(int x, int y) {
		// The debug server calls this on the event thread; the action runs there once its walk has ended.
		EventQueue.invokeLater(this::fireAction);
	}

}
