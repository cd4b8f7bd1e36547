package dgs.kiosks.sdk.ui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Rectangle;

/**
 * The plain portrait theme (768x1024) and the holder of the installed theme.
 */
public class GraphicsTheme implements GraphicsThemeIntf {

	private static GraphicsThemeIntf graphicsThemeIntf;

	/**
	 * @return the installed theme, or null before one is installed
	 */
	public static GraphicsThemeIntf getGraphicsThemeIntf() {
		return graphicsThemeIntf;
	}

	/**
	 * Installs the theme every component reads.
	 * @param theme the theme
	 */
	public static void setGraphicsThemeIntf(GraphicsThemeIntf theme) {
		graphicsThemeIntf = theme;
	}

	/** Font sizes by aspect; aspects past the end use the first. */
	private static final int[] FONT_SIZES = {22, 36, 28, 22, 26};
	/** Text colours by aspect; aspects past the end use the first. */
	private static final Color[] COLORS = {Color.black, new Color(0x203060), Color.darkGray, new Color(0x006020)};

	@Override
	public int getScreenWidth() {
		return 768;
	}

	@Override
	public int getScreenHeight() {
		return 1024;
	}

	@Override
	public Color getTouchColor() {
		return new Color(255, 140, 0, 160);
	}

	@Override
	public void paintBackground(Graphics2D g, String context) {
		Rectangle r = g.getClipBounds();
		g.setColor(new Color(0xE8ECF0));
		if (r != null)
			g.fillRect(r.x, r.y, r.width, r.height);
	}

	@Override
	public Font getDefaultFont(int aspect) {
		return new Font(Font.SANS_SERIF, Font.PLAIN, FONT_SIZES[aspect >= 0 && aspect < FONT_SIZES.length ? aspect : 0]);
	}

	@Override
	public Color getDefaultBackground(int aspect) {
		return COLORS[aspect >= 0 && aspect < COLORS.length ? aspect : 0];
	}

	@Override
	public int getTimerInterval() {
		return 40;
	}

}
