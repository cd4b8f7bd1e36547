package dgs.kiosks.sdk.ui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;

/**
 * Look of the kiosk: screen size, fonts and colours by aspect, background and animation pace.
 */
public interface GraphicsThemeIntf {

	/**
	 * @return width of the touch screen in pixels
	 */
	int getScreenWidth();

	/**
	 * @return height of the touch screen in pixels
	 */
	int getScreenHeight();

	/**
	 * @return colour of the touch marker
	 */
	Color getTouchColor();

	/**
	 * Paints the background of the area being painted.
	 * @param g graphics to paint on
	 * @param context background context set on the touch screen
	 */
	void paintBackground(Graphics2D g, String context);

	/**
	 * @param aspect a key representing different areas for usage
	 * @return the font for that aspect
	 */
	Font getDefaultFont(int aspect);

	/**
	 * @param aspect a key representing different areas for usage
	 * @return the colour for that aspect (labels use it for their text)
	 */
	Color getDefaultBackground(int aspect);

	/**
	 * @return delay between animation frames in milliseconds
	 */
	int getTimerInterval();

}
