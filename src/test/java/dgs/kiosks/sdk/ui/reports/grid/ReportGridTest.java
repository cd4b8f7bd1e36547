/*
 * Checks how ReportGrid lays out and draws rows by printing a grid inside a report to an image,
 * then reading both its row model and the image's pixels. The helper print sets the grid in a band
 * 10 high, followed by a band that holds a line. The page height and where that line lands
 * therefore show how far the grid's band grew. The first test drives the demo listener and checks
 * row parts, borders, proportional column widths and cell styles. The second adds key/value rows
 * through an inline listener and checks that a row takes the height of its tallest cell.
 */
package dgs.kiosks.sdk.ui.reports.grid;

import static dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment.CenterSingleLine;
import static dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment.LeftWordBreak;
import static dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment.RightSingleLine;
import static dgs.kiosks.sdk.ui.reports.grid.ReportDocumentPart.Data;
import static dgs.kiosks.sdk.ui.reports.grid.ReportDocumentPart.Footer;
import static dgs.kiosks.sdk.ui.reports.grid.ReportDocumentPart.Header;
import static dgs.kiosks.sdk.ui.reports.ReportTest.band;
import static dgs.kiosks.sdk.ui.reports.ReportTest.black;
import static dgs.kiosks.sdk.ui.reports.ReportTest.line;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dgs.kiosks.sdk.ui.reports.Report;

import java.awt.image.BufferedImage;
import java.util.List;

import org.junit.jupiter.api.Test;

class ReportGridTest {
    /** A grid across the printable area in a band 10 high, then a band with a line on top */
    static BufferedImage print(ReportGrid grid) {
        // The grid starts at the band's height of 10; the tests show the band then grows to the
        // grid's laid-out height.
        grid.setBounds(47, 0, 272, 10);
        Report report = new Report();
        report.add(band(10, grid));
        // The line sits at the top of the second band, so the pixel row where it prints marks
        // where the grid's band ended.
        report.add(band(20, line(47, 0, 100)));
        return report.printToImage();
    }

    @Test
    void demoGridPrintsHeaderDataAndFooterRowsAndItsBandGrows() {
        ReportGrid grid = new ReportGrid();
        // The demo adapter builds the header, data and footer rows whose parts and styles the
        // assertions below pin down.
        grid.setListener(new ReportGridDemoAdapter());
        BufferedImage page = print(grid);

        List<ReportGridRow> rows = grid.layout.rows;
        assertEquals(List.of(Header, Header, Data, Data, Footer), rows.stream().map(r -> r.documentPart).toList());
        int[] top = new int[rows.size() + 1];
        // top[i] is the pixel row where row i begins, and top[rows.size()] is the grid's bottom;
        // heights 20, 20, 30, 30, 25 would give tops 0, 20, 40, 70, 100 and a bottom of 125.
        for (int i = 0; i < rows.size(); i++) top[i + 1] = top[i] + rows.get(i).effectiveHeight;
        // The band holding the grid grows to it: the next band's line lies under the grid's bottom border.
        assertEquals(top[5] + 2 + Report.getPrintScale(20), page.getHeight());
        // Column 0, two pixels below the grid's bottom, hits the next band's line; column 570,
        // near the right edge, on top[5] hits the grid's own bottom border.
        assertTrue(black(page, 0, top[5] + 2) && black(page, 570, top[5]));

        // Cell widths in proportion: Id is 100 of 800 in the second header row, absent from the first
        int idEdge = (576 - 2) * 100 / 800;
        // 574 usable pixels put the Id column's edge at 574 * 100 / 800 = 71. Two pixels under
        // each row's top, that column is black in the second header row and white in the first.
        assertTrue(black(page, idEdge, top[1] + 2) && !black(page, idEdge, top[0] + 2));
        // The SUM cell has no border; the others do
        assertTrue(black(page, 0, top[3] + 2) && !black(page, 0, top[4] + 4));

        // Both cells are at index 1, so the header and data styling of one column are compared.
        ReportGridCell headerName = rows.get(1).cells.get(1), dataName = rows.get(2).cells.get(1);
        assertTrue(headerName.bold && headerName.textAlignment == CenterSingleLine && headerName.border);
        assertTrue(!dataName.bold && !dataName.monospace && dataName.textAlignment == LeftWordBreak);
        // Row 4 is the footer: every cell is bold and right-aligned on one line, and every cell
        // except cellIndex 0 is monospace.
        for (ReportGridCell c : rows.get(4).cells)
            assertTrue(c.bold && c.textAlignment == RightSingleLine && c.monospace == (c.cellIndex > 0));
        // The fourth cell of the second data row is monospace and right-aligned, unlike the data
        // cell checked at 56.
        assertTrue(rows.get(3).cells.get(3).monospace && rows.get(3).cells.get(3).textAlignment == RightSingleLine);
    }

    @Test
    void rowIsAsTallAsItsTallestCell() {
        ReportGrid grid = new ReportGrid();
        // The header adds no row and the footer is empty, so the two data rows are the whole grid,
        // as the count of 2 below confirms.
        grid.setListener(new ReportGridListener() {
            public void onBuildHeader(ReportGridLayout layout) {
                // addKeyValue returns false for an empty value and adds no row.
                assertFalse(layout.addKeyValue("Empty", ""));
            }
            public void onBuildData(ReportGridLayout layout) {
                // The long value wraps inside its cell, so this row grows past the one-line Town
                // row.
                layout.addKeyValue("Address", "a long street name that wraps over a few lines");
                layout.addKeyValue("Town", "Ely");
            }
            public void onBuildFooter(ReportGridLayout layout) {
            }
            public void drawCell(ReportGridCell cell) {
            }
        });
        BufferedImage page = print(grid);

        List<ReportGridRow> rows = grid.layout.rows;
        assertEquals(2, rows.size());
        int wrapped = rows.get(0).effectiveHeight, single = rows.get(1).effectiveHeight;
        // The message prints both heights when the assertion fails.
        assertTrue(wrapped > 2 * single, wrapped + " " + single);
        // The key cell's right border runs down the whole wrapped row.
        int keyEdge = (576 - 2) * 400 / 900;
        // The key column's edge is at 574 * 400 / 900 = 255. It is checked two pixels above the
        // bottom of each row: wrapped - 2 for the first row and wrapped + single - 2 for the
        // second.
        assertTrue(black(page, keyEdge, wrapped - 2) && black(page, keyEdge, wrapped + single - 2));
    }
}
