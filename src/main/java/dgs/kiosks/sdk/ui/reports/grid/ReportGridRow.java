/*
 * One grid row: addCell appends a cell, adds its width to the row total, numbers it from zero in
 * insertion order and returns the row so calls can be chained.
 */
package dgs.kiosks.sdk.ui.reports.grid;

import java.util.ArrayList;

public class ReportGridRow {
    ArrayList<ReportGridCell> cells = new ArrayList<>();
    int width = 0;
    int nextCellIndex = 0;
    int effectiveHeight = 0;
    ReportGrid grid;
    ReportGridLayout gridLayout;
    ReportDocumentPart documentPart;
    int rowIndex;

    public ReportGridRow(ReportGrid grid, ReportGridLayout gridLayout, ReportDocumentPart documentPart) {
        this.grid = grid;
        this.gridLayout = gridLayout;
        this.documentPart = documentPart;
    }

    public ReportGridRow addCell(int width, String text) {
        return addCell(width, text, ReportCellTextAlignment.LeftWordBreak);
    }

    public ReportGridRow addCell(int width, String text, ReportCellTextAlignment textAlignment) {
        this.width += width;
        // The cell takes the row's document part when created, so the part must be set before the
        // first addCell, as the layout's addRow does.
        ReportGridCell cell = new ReportGridCell(documentPart, this, gridLayout, grid);
        cell.text = text;
        cell.textAlignment = textAlignment;
        cell.width = width;
        cell.cellIndex = nextCellIndex++;
        cells.add(cell);
        return this;
    }

    public int getRowIndex() {
        return rowIndex;
    }

    @Override
    public String toString() {
        return "GridRow" + "{" +
                "rowIndex=" + rowIndex +
                '}';
    }
}
