package dgs.kiosks.sdk.ui.components;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;

/**
 * Collection of tools when drawing strings 
 */
public class TextDraw {

	/**
	 * The outline is the text drawn four times, shifted one pixel left, right, up and down, before
	 * the text itself is drawn on top.
	 */
	public static void drawOutlinedLimitedString(Graphics g, int x, int y, int w, String txt, Font f, Color clText, Color clOutline){
		g.setFont(f);
		g.setColor(clOutline);
		drawLimitedString(g, x-1, y, w, txt);
		drawLimitedString(g, x+1, y, w, txt);
		drawLimitedString(g, x, y-1, w, txt);
		drawLimitedString(g, x, y+1, w, txt);
		g.setColor(clText);
		drawLimitedString(g, x, y, w, txt);
	}


	/**
	 * 
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @return True if the text was limited due to graphics cropping.
	 */
	public static boolean drawLimitedString(Graphics g, int x, int y, int w, String txt){
		// The cast picks the Color overload; a bare null would be ambiguous with the Font
		// overload.
		return drawLimitedString(g, x, y, w, txt, (Color)null);
	}

	/**
	 * Limit the drawing of a string to a specific width, useful when needing to print a long text on a small area
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @param elipsisColor if not null, the elipsis characters will be shown in another color
	 * @return True if the text was limited due to graphics cropping.
	 */
	public static  boolean drawLimitedString(Graphics g, int x, int y, int w, String txt, Color elipsisColor){

		// Binary search for the longest prefix that still fits within w when followed by "...". cx
		// is the prefix length and cw the step. For a 20-character text, cx starts at 10 and the
		// steps are 5, 2.5, 1.25 and 0.625, giving five rounds.
		FontMetrics fm = g.getFontMetrics();
		if (fm.stringWidth(txt) > w){
			String elp = "...";
			int ew = fm.stringWidth(elp);
			// When w is narrower than the ellipsis itself, nothing is drawn, but true is still
			// returned.
			if (w >= ew){ //at least print the elipsis characters
				String msx = "";
				double tl = txt.length();
				double cx = tl / 2;
				double cw = tl / 2;
				while (cw > 0.5){
					String sx = txt.substring(0, (int) cx) + elp;
					cw /= 2;
					if (fm.stringWidth(sx) > w){
						cx -= cw;
					}
					else {
						cx += cw;
						// msx keeps the last candidate that fit; when none fits it stays empty,
						// and only the ellipsis is drawn.
						msx = sx;
					}
				}

				// Strips the ellipsis back off the best candidate; max prevents a negative index
				// when msx is empty.
				msx = msx.substring(0, Math.max(msx.length() - elp.length(), 0));
				g.drawString(msx, x, y);
				// The colour change stays on g after the call returns.
				if (elipsisColor != null) g.setColor(elipsisColor);
				g.drawString(elp, x + fm.stringWidth(msx), y);
				//the elipsis is drawn once more, one pixel higher
				g.drawString(elp, x + fm.stringWidth(msx), y - 1);
			}
			return true; //text was limited
		}
		//just draw the whole string
		g.drawString(txt, x, y);
		return false;
	}

	/**
	 * Limit the drawing of a string to a specific width, like {@link #drawLimitedString(Graphics, int, int, int, String, Color)}
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @param elipsisColor if not null, the elipsis characters will be shown in another color
	 * @return The drawn width in pixels, 0 if nothing was drawn
	 */
	public static int drawLimitedStringGetWidth(Graphics g, int x, int y, int w, String txt, Color elipsisColor){
		// Same search as drawLimitedString, but it reports the width drawn instead of a flag.
		FontMetrics fm = g.getFontMetrics();
		int bsw = fm.stringWidth(txt);
		if (bsw > w){
			String elp = "...";
			int ew = fm.stringWidth(elp);
			if (w >= ew){ //at least print the elipsis characters
				String msx = "";
				double tl = txt.length();
				double cx = tl / 2;
				double cw = tl / 2;
				while (cw > 0.5){
					String sx = txt.substring(0, (int) cx) + elp;
					cw /= 2;
					if (fm.stringWidth(sx) > w){
						cx -= cw;
					}
					else {
						cx += cw;
						msx = sx;
					}
				}

				msx = msx.substring(0, Math.max(msx.length() - elp.length(), 0));
				g.drawString(msx, x, y);
				if (elipsisColor != null) g.setColor(elipsisColor);
				g.drawString(elp, x + fm.stringWidth(msx), y);
				g.drawString(elp, x + fm.stringWidth(msx), y - 1);
				// Width of the drawn prefix plus the ellipsis.
				return fm.stringWidth(msx) + ew;
			}
			return 0;
		}
		//just draw the whole string
		g.drawString(txt, x, y);
		return bsw;
	}

	/**
	 * Limit the drawing of a string to a specific width, useful when needing to print a long text on a small area
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @param f Font style
	 * @return True if the text was limited due to graphics cropping.
	 */
	public static  boolean drawLimitedString(Graphics g, int x, int y, int w, String txt, Font f){
		g.setFont(f);
		return drawLimitedString(g, x, y, w, txt);
	}

	/**
	 * Limit the drawing of a string to a specific width, useful when needing to print a long text on a small area
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @param f Font style
	 * @param clText The text color
	 * @return True if the text was limited due to graphics cropping.
	 */
	public static  boolean drawLimitedString(Graphics g, int x, int y, int w, String txt, Font f, Color clText){
		g.setFont(f);
		g.setColor(clText);
		return drawLimitedString(g, x, y, w, txt);
	}

	/**
	 * Limit the drawing of a string to a specific width, useful when needing to print a long text on a small area
	 * @param g The graphics
	 * @param x The left-side x location
	 * @param y The baseline y location
	 * @param w The maximum width
	 * @param txt The text
	 * @param f Font style
	 * @param clText The text color
	 * @param clBrush The color of the bar drawn behind the text
	 * @return True if the text was limited due to graphics cropping.
	 */
	public static boolean drawLimitedString(Graphics g, int x, int y, int w, String txt, Font f, Color clText, Color clBrush){
		g.setColor(clBrush);
		// A 5-pixel bar from y-2 is painted first, so the text lands on top of it.
		g.fillRect(x, y - 2, w, 5);
		g.setFont(f);
		g.setColor(clText);
		return drawLimitedString(g, x, y, w, txt);
	}

	/**
	 * Draw a string, highlighting a sub-part of the string
	 * @param g The graphics
	 * @param x The left-x position
	 * @param y The baseline y position
	 * @param txt The text
	 * @param sel The part of the text that needs to be highlighted
	 */
	public static void drawSelectedString(Graphics g, int x, int y, String txt, String sel){
		// Case-insensitive, and only the first match is highlighted. An empty sel matches at index
		// 0 and highlights nothing.
		int index = txt.toLowerCase().indexOf(sel.toLowerCase());
		if (index >= 0)
			drawSelectedString(g, x, y, txt, index, sel.length());
		else
			g.drawString(txt, x, y);
	}


	/**
	 * Draw a string, highlighting a part of the string
	 * @param g The graphics
	 * @param x The left-x position
	 * @param y The baseline y position
	 * @param txt The text
	 * @param selStart The start character index of the highlighted part
	 * @param selLength The number of highlighted characters
	 */
	public static void drawSelectedString(Graphics g, int x, int y, String txt, int selStart, int selLength){
		// selStart and selStart+selLength must lie within txt, or substring throws.
		FontMetrics fm = g.getFontMetrics();
		String before = txt.substring(0, selStart);
		String selected = txt.substring(selStart, selStart + selLength);
		String after = txt.substring(selStart + selLength, txt.length());
		Color orgcl = g.getColor();
		Color selcl = Color.yellow;
		int dx = x;
		g.drawString(before, dx, y);
		int sw = fm.stringWidth(before);
		dx += sw;
		g.setColor(selcl);
		sw = fm.stringWidth(selected);
		// The yellow box spans ascent plus descent around the baseline. The original colour is
		// restored before the selected text is drawn over the box.
		g.fillRect(dx, y - fm.getAscent(), sw, fm.getAscent() + fm.getDescent());
		g.setColor(orgcl);
		g.drawString(selected, dx, y);
		dx += sw;
		g.drawString(after, dx, y);

	}
}
