package dgs.kiosks.sdk.ui.reports.grid;

import dgs.kiosks.sdk.ui.reports.Report;
import dgs.kiosks.sdk.ui.reports.ReportCommonDraw;
import dgs.kiosks.sdk.ui.reports.ReportControl;
import dgs.kiosks.sdk.ui.reports.ReportLabel;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;

/**
 * A grid on a report band. Its listener builds the rows (header, data, footer) and styles each
 * cell; the cells of a row print side by side, widths in proportion to the row's cell widths, and
 * the row is as tall as its tallest cell.
 */
public class ReportGrid extends javax.swing.JComponent implements ReportControl {
    /** Room between a cell's border and its text, in screen pixels */
    final static int CELL_PADDING = 2;
    ReportGridListener listener;
    ReportGridLayout layout = new ReportGridLayout(this);
    /** Prints the text of each cell */
    ReportLabel cellLabel = new ReportLabel();

    /** Constructor */
    public ReportGrid() {
        super();
        setPreferredSize(new Dimension(200, 64));
    }

    /** Set the value of listener
     *
     * @param listener builds the rows and styles the cells
     */
    public void setListener(ReportGridListener listener) {
        this.listener = listener;
    }

    /** Paints the bounds of the grid; the rows are built only in print
     *
     * @param g the graphics to paint to
     */
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        g.setColor(new Color(0.0f, 0.5f, 0.5f, 0.33f));
        float[] dash = { 5.0f, 5.0f };
        g2d.setStroke(new BasicStroke(1.0f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER, 1.0f, dash, 0.0f));
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }

    /** Print to the report
     * @param report The report to print to
     * @param g Graphics to print to. This graphics will be in the size of the report page
     * @param x The X position to print to, in pixels. X position is at the beginning
     * @param y The Y position to print to, in pixels. Y position is at the beginning
     * @param w The width of the control, in pixels
     * @param h The height of the control, in pixels
     * @return the Y position after the last row, which can be past y + h
     */
    public int printToReport(Report report, Graphics2D g, int x, int y, int w, int h) {
        if (listener == null) return y + h;
        layout.build(listener);
        // Borders are drawn right of and below their edge, so the last ones must start inside.
        int lineWidth = ReportCommonDraw.getLineHighIndex(false) + 1;
        w -= lineWidth;
        // Rows are measured on a copy of the graphics that draws nothing, then printed.
        Graphics2D measure = (Graphics2D) g.create();
        measure.setClip(0, 0, 0, 0);
        for (ReportGridRow row : layout.rows) {
            for (ReportGridCell cell : row.cells) listener.drawCell(cell);
            row.effectiveHeight = printRow(report, row, measure, x, y, w);
            printRow(report, row, g, x, y, w);
            y += row.effectiveHeight;
        }
        measure.dispose();
        return y + lineWidth;
    }

    /** Print the cells of a row side by side, as tall as the row
     * @return the height of the tallest cell
     */
    private int printRow(Report report, ReportGridRow row, Graphics2D g, int x, int y, int w) {
        int height = 0;
        int before = 0;
        for (ReportGridCell cell : row.cells) {
            // Edges come from the running sum, so the cells fill the width without gaps.
            int left = w * before / row.width;
            before += cell.width;
            int right = w * before / row.width;
            height = Math.max(height, cell.print(report, g, x + left, y, right - left, row.effectiveHeight));
        }
        return height;
    }
}
