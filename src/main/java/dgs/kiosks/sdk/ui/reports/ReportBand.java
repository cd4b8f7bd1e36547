/*
 * Abstract Swing container for report controls: on screen it tints a strip as wide as the parent
 * report's paper and draws a title tab just right of it, and when printing it places each child at
 * its print-scaled position. Subclasses supply only the color and title. Painting happens only
 * while the parent is a Report, and getReportWidth caches that parent in lastReport as a side
 * effect.
 */
package dgs.kiosks.sdk.ui.reports;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

/**
 * Abstract class for report bands
 */
abstract public class ReportBand extends javax.swing.JComponent implements ReportControl {
    Font ftTitle = new java.awt.Font("Dialog", 0, 10);
    Report lastReport;

    /** Constructor */
    public ReportBand() {
        super();
	setPreferredSize(new java.awt.Dimension(64, 64));
    }

    /** Return the background color, as needed */
    abstract protected java.awt.Color getBandColor();
    /** Return the title of the band */
    abstract protected String getBandTitle();
    
    /**
     * Rejects any child that is not a ReportControl, so printToReport can rely on children being
     * printable.
     */
    public java.awt.Component add(java.awt.Component comp) {
        if (comp instanceof ReportControl) return super.add(comp);
        else throw new ReportError("Only report components are accepted on the report band");
    }

    /** Get the report width in this page */
    private int getReportWidth() {
        if (getParent() != null && getParent() instanceof Report) {
            Report r = (Report) getParent();
            lastReport = r;
            return r.getPaperWidthPix();
        } else {
            // Fallback width when the band is not inside a Report; paintComponent never reaches
            // this because it checks the parent first.
            return 100;
        }
    }
    
    /** Paint the background and the band title */
    @Override
    protected void paintComponent(java.awt.Graphics g) {
	if (getParent() != null && getParent() instanceof Report) {
	    // Background
            Color clDesired = getBandColor();
            // The same hue is used twice: alpha 37 gives a faint background and alpha 200 gives a
            // nearly solid title tab.
            Color clBack = new Color(clDesired.getRed(), clDesired.getGreen(), clDesired.getBlue(), 37);
            Color clTitle = new Color(clDesired.getRed(), clDesired.getGreen(), clDesired.getBlue(), 200);
	    g.setColor(clBack);
	    g.fillRect(Report.BAND_GUTTER, 0, getReportWidth(), getHeight());
	    // Title
	    String title = getBandTitle();
            FontMetrics fm = g.getFontMetrics(ftTitle);
	    int stringWidth = fm.stringWidth(title);
	    // The title runs vertically when it fits along the band's height, e.g. height 64 and a
	    // 40-pixel title gives a 64x16 image that is later rotated.
	    boolean vertical = getHeight() > stringWidth + 2;
	    BufferedImage img = new BufferedImage(vertical? getHeight(): (stringWidth + 8), vertical? 16: getHeight(), BufferedImage.TYPE_4BYTE_ABGR_PRE);
	    Graphics2D gi = img.createGraphics();
	    gi.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    gi.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
	    gi.setColor(clTitle);
	    // The 24-pixel-tall shape overflows the 16-pixel image, so only one pair of corners shows
	    // rounded; the horizontal case starts at -20 for the same effect.
	    if (vertical) gi.fillRoundRect(1, 0, getHeight() - 1, 24, 9, 9);
	    else gi.fillRoundRect(-20, 1, 20 + stringWidth + 8, getHeight() - 1, 9, 9);
	    gi.setFont(ftTitle);
	    gi.setColor(Color.white);
	    fm = gi.getFontMetrics();
	    gi.drawString(title, (vertical? getHeight() / 2 - fm.stringWidth(title) / 2: 4), (vertical? 12:  (getHeight() / 2) + 4));
	    gi.dispose();
	    // Paint the rotated image
	    Graphics2D gd = (Graphics2D) g;
	    gd.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
	    gd.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
	    gd.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
	    AffineTransform xform = new AffineTransform();
	    if (vertical) {
		// Rotating by a quarter turn maps the image's y axis to negative x, so the extra 16 pixels
		// shift the 16-pixel-wide tab back to the right of the paper edge.
		xform.translate(Report.BAND_GUTTER + getReportWidth() + 16, 0);
		xform.rotate(Math.PI / 2.0);
		gd.drawImage(img, xform, null);
	    } else gd.drawImage(img, Report.BAND_GUTTER + getReportWidth(), 0, null);
	}
    }

    /** Print to the report */
    public int printToReport(Report report, java.awt.Graphics2D g, int x, int y, int w, int h) {
        int maxY = y;
        for (int i = 0; i < getComponentCount(); i++) {
            java.awt.Component c = getComponent(i);
            if (c instanceof ReportControl) {
                ReportControl rc = (ReportControl) c;
                // The child's x drops the on-screen gutter before scaling, then the printer's left
                // non-printable margin is subtracted.
                int dy = rc.printToReport(report, g, Report.getPrintScale(c.getX() - Report.BAND_GUTTER) - report.getLeftNonPrintableArea(), y + Report.getPrintScale(c.getY()),
                        Report.getPrintScale(c.getWidth()), Report.getPrintScale(c.getHeight()));
                if (dy > maxY) maxY = dy;
            }
        }
        // The band advances y by its own scaled height, or further when a child (a grid, a
        // word-broken label) printed past it.
        return Math.max(maxY, y + Report.getPrintScale(getHeight()));
    }
}
