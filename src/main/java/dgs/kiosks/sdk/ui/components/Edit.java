/*
 * Paints a white one-line text box with a border in the foreground colour, and reports itself to
 * the debug API. setText stores the text and repaints. Painting shows an empty string when the
 * text is null, and getSnapshot places the field on its enclosing page under an id fixed for each
 * instance.
 */
package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.ui.testable.IRaspuiTestable;
import dgs.kiosks.sdk.ui.testable.PageElementSnapshot;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.util.UUID;

import javax.swing.JComponent;

/**
 * A one-line text field: a white box showing its displayable text.
 */
public class Edit extends JComponent implements IRaspuiDesigntimeComponent, IRaspuiTestable {

	protected String text;

	public Edit() {
		setFont(new Font(Font.DIALOG, Font.PLAIN, 16));
		setForeground(Color.black);
		setSize(120, 30);
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
		repaint();
	}

	/**
	 * @return the text the field paints
	 */
	protected String getDisplayableText() {
		return text == null ? "" : text;
	}

	@Override
	public void useInRuntime() {
		// A theme font (aspect 0) replaces the constructor's 16-point font only when a theme is
		// installed.
		GraphicsThemeIntf gt = GraphicsTheme.getGraphicsThemeIntf();
		if (gt != null)
			setFont(gt.getDefaultFont(0));
		repaint();
	}

	@Override
	protected void paintComponent(Graphics g) {
		g.setColor(Color.white);
		g.fillRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setColor(getForeground());
		g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
		g.setFont(getFont());
		FontMetrics fm = g.getFontMetrics();
		// Centres the line vertically: a 30-pixel field with a line height of 19 and an ascent of
		// 15 puts the baseline at (30-19)/2 + 15 = 20. The text starts 6 pixels in and is limited
		// to the width minus 12.
		TextDraw.drawLimitedString(g, 6, (getHeight() - fm.getHeight()) / 2 + fm.getAscent(), getWidth() - 12, getDisplayableText());
	}

	RaspuiPage getParentPage() {
		Container c;
		// Walks up the parents until it finds a page, and returns null when there is none.
		for (c = getParent(); c != null && !(c instanceof RaspuiPage); c = c.getParent());
		return (RaspuiPage) c;
	}

	/**
	 * Random for each instance, so snapshots can tell apart fields that have the same name.
	 */
	String guid = UUID.randomUUID().toString();

	@Override
	public PageElementSnapshot getSnapshot() {
		return PageElementSnapshot.of(this, getParentPage(), guid, getText());
	}

	/**
	 * A field has no action of its own to fire.
	 */
	@Override
	public void debugClick(int x, int y) {
	}

}
