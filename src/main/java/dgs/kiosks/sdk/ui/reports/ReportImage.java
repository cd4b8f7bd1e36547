package dgs.kiosks.sdk.ui.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;

import javax.swing.Icon;
import javax.swing.ImageIcon;

public class ReportImage extends javax.swing.JComponent implements ReportControl {
    Icon image;

    /** Constructor */
    public ReportImage() {
        super();
	setPreferredSize(new java.awt.Dimension(64, 64));
    }

    /** Get the value of image
     *
     * @return the value of image
     */
    public Icon getImage() {
        return image;
    }

    /** Set the value of image
     *
     * @param image new value of image
     */
    public void setImage(Icon image) {
        this.image = image;
        repaint();
    }

    /** Repaints the component
     *
     * @param g Parameter for paintComponent
     */
    @Override
    protected void paintComponent(java.awt.Graphics g) {
	// The dashed magenta outline is drawn only on screen, to show the control's bounds.
	// printToReport never draws it.
	Graphics2D g2d = (Graphics2D) g;
	g.setColor(new Color(1.0f, 0.0f, 1.0f, 0.33f));
	float[] dash = { 5.0f, 5.0f };
	g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,1.0f,dash,0.0f));
	g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
        // Only ImageIcon images are drawn. Any other Icon type leaves just the outline. The image
        // is stretched to the component size.
        if (image != null && image instanceof ImageIcon) {
            ImageIcon ii = (ImageIcon) image;
            g.drawImage(ii.getImage(), 0, 0, getWidth(), getHeight(), null);
        }
    }

    /** Print to the report
     * @param report The report to print to
     * @param g Graphics to print to. This graphics will be in the size of the report page
     * @param x The X position to print to, in pixels. X position is at the beginning 
     * @param y The Y position to print to, in pixels. Y position is at the beginning
     * @param w The width of the control, in pixels
     * @param h The height of the control, in pixels
     * @return the Y position after the control has been printed
     */
    public int printToReport(Report report, java.awt.Graphics2D g, int x, int y, int w, int h) {
        if (image != null && image instanceof ImageIcon) {
            ImageIcon ii = (ImageIcon) image;
            g.drawImage(ii.getImage(), x, y, w, h, null);
        }
        // Always advances by h, even when no image was drawn.
        return y + h;
    } 
}
