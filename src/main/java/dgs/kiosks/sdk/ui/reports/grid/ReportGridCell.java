package dgs.kiosks.sdk.ui.reports.grid;

import dgs.kiosks.sdk.ui.reports.Report;
import dgs.kiosks.sdk.ui.reports.ReportCommonDraw;
import dgs.kiosks.sdk.ui.reports.ReportLabel;

import java.awt.Graphics2D;

/**
 * A cell of a grid row: its text, its share of the row width, and the style the listener gives it
 * in drawCell.
 */
public class ReportGridCell {
    String text;
    ReportCellTextAlignment textAlignment;
    /** Width, in proportion to the other cells of the row */
    int width;
    int cellIndex;
    ReportDocumentPart documentPart;
    boolean bold;
    boolean monospace;
    boolean border = true;
    ReportGrid grid;

    public ReportGridCell(ReportDocumentPart documentPart, ReportGridRow row, ReportGridLayout layout, ReportGrid grid) {
        this.documentPart = documentPart;
        this.grid = grid;
    }

    /** @param bold print the text in bold */
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /** @param monospace print the text in a monospace font */
    public void setMonospace(boolean monospace) {
        this.monospace = monospace;
    }

    /** @param border draw a line around the cell */
    public void setBorder(boolean border) {
        this.border = border;
    }

    /** @param textAlignment how the text is placed in the cell */
    public void setTextAlignment(ReportCellTextAlignment textAlignment) {
        this.textAlignment = textAlignment;
    }

    /** @return the part of the grid the cell is in */
    public ReportDocumentPart getDocumentPart() {
        return documentPart;
    }

    /** @return the 0-based index of the cell in its row */
    public int getCellIndex() {
        return cellIndex;
    }

    /** Print the cell, its text inside the padding and its border on the edges
     * @param h the row height; 0 while measuring
     * @return the height the cell needs, in print pixels
     */
    int print(Report report, Graphics2D g, int x, int y, int w, int h) {
        int pad = Report.getPrintScale(ReportGrid.CELL_PADDING);
        ReportLabel label = grid.cellLabel;
        label.setText(text);
        label.setBold(bold);
        label.setMonospace(monospace);
        label.setAlignment(textAlignment);
        // Single-line text takes the h it is given, so it gets one line of the font.
        int lineHeight = g.getFontMetrics(ReportCommonDraw.getFont(true, bold, false, monospace, label.getFontSize())).getHeight();
        int textEnd = label.printToReport(report, g, x + pad, y + pad, w - 2 * pad, lineHeight);
        if (border) {
            g.setColor(ReportCommonDraw.SCREEN_COLOR);
            for (int i = ReportCommonDraw.getLineLowIndex(false); i <= ReportCommonDraw.getLineHighIndex(false); i++) {
                g.drawLine(x, y + i, x + w, y + i);
                g.drawLine(x, y + h + i, x + w, y + h + i);
                g.drawLine(x + i, y, x + i, y + h);
                g.drawLine(x + w + i, y, x + w + i, y + h);
            }
        }
        return textEnd + pad - y;
    }
}
