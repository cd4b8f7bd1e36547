package dgs.kiosks.sdk.ui.reports;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JComponent;

/**
 * A line on a report
 */
public class ReportRectangle extends JComponent implements ReportControl {
    /**
     * Each flag draws one edge. A new rectangle shows only its top edge.
     */
    boolean leftLine = false;
    boolean topLine = true;
    boolean rightLine = false;
    boolean bottomLine = false;

    /** Constructor */
    public ReportRectangle() {
        super();
        setPreferredSize(new Dimension(40, 40));
    }    

    /** Get the value of leftLine
     *
     * @return the value of leftLine
     */
    public boolean isLeftLine() {
        return leftLine;
    }

    /** Set the value of leftLine
     *
     * @param leftLine new value of leftLine
     */
    public void setLeftLine(boolean leftLine) {
        this.leftLine = leftLine;
        repaint();
    }

    /** Get the value of topLine
     *
     * @return the value of topLine
     */
    public boolean isTopLine() {
        return topLine;
    }

    /** Set the value of topLine
     *
     * @param topLine new value of topLine
     */
    public void setTopLine(boolean topLine) {
        this.topLine = topLine;
        repaint();
    }

    /** Get the value of rightLine
     *
     * @return the value of rightLine
     */
    public boolean isRightLine() {
        return rightLine;
    }

    /** Set the value of rightLine
     *
     * @param rightLine new value of rightLine
     */
    public void setRightLine(boolean rightLine) {
        this.rightLine = rightLine;
        repaint();
    }

    /** Get the value of bottomLine
     *
     * @return the value of bottomLine
     */
    public boolean isBottomLine() {
        return bottomLine;
    }

    /** Set the value of bottomLine
     *
     * @param bottomLine new value of bottomLine
     */
    public void setBottomLine(boolean bottomLine) {
        this.bottomLine = bottomLine;
        repaint();
    }

    /** Draws the line
     *
     * @param g The graphics to write to
     * @param x X
     * @param y Y
     * @param w W
     * @param h H
     * @param print printing or on-screen
     */
    private void draw(Graphics g, int x, int y, int w, int h, boolean print) {
        if (!print) {
            Graphics2D g2d = (Graphics2D) g;
            g.setColor(new Color(0.0f, 1.0f, 0.0f, 0.33f));
            float[] dash = { 5.0f, 5.0f };
            g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash,0.0f));
            g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
            // The stroke is reset so the edge lines below are solid, not dashed.
            g2d.setStroke(new BasicStroke());
        }
	g.setColor(ReportCommonDraw.SCREEN_COLOR);
        // Normal width draws offsets 0 and 1, so each edge is 2 px thick and extends right or down
        // from its coordinate.
        for (int i = ReportCommonDraw.getLineLowIndex(false); i <= ReportCommonDraw.getLineHighIndex(false); i++) {
            if (topLine) g.drawLine(x, y + i, x + w, y + i);
            // The bottom and right edges sit at y + h and x + w. On screen that is the last pixel,
            // so offset +1 falls outside the component and is clipped.
            if (bottomLine) g.drawLine(x, y + h + i, x + w, y + h + i);
            if (leftLine) g.drawLine(x + i, y, x + i, y + h);
            if (rightLine) g.drawLine(x + w + i, y, x + w + i, y + h);
        }
    }
    
    /** Paint the background 
     * @param g the graphics to paint to
     */
    @Override
    protected void paintComponent(Graphics g) {
	// Passing width - 1 and height - 1 puts the right and bottom edges on the component's last
	// pixel row and column.
	draw(g, 0, 0, getWidth() - 1, getHeight() - 1, false);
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
    public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
        draw(g, x, y, w, h, true);
        // Always advances by h, regardless of which edges are drawn.
        return y + h;
    } 
}
