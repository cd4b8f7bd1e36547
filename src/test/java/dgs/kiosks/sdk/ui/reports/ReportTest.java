/*
 * Prints reports to an image and checks where the ink lands. Bands stack one under another, and
 * controls sit at design positions scaled by getPrintScale. ReportLabel alignments place
 * single-line and wrapped text. Helpers build 400-wide repeater bands and 10-high rectangles, and
 * scan pixels for black or non-white ink. Positions are converted with getPrintScale(designX − 32)
 * − 32, which for PRINTABLE_X is the paper's x 0.
 */
package dgs.kiosks.sdk.ui.reports;

import static dgs.kiosks.sdk.ui.reports.Report.getPrintScale;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.image.BufferedImage;

import org.junit.jupiter.api.Test;

public class ReportTest {
    /** Design x of the printable area's left edge: 32 px gutter and 4 mm of paper */
    static final int PRINTABLE_X = 47;

    public static ReportBand band(int height, Component... controls) {
        ReportBand band = new ReportRepeaterBand();
        band.setPreferredSize(new Dimension(400, height));
        for (Component c : controls) band.add(c);
        return band;
    }

    public static ReportRectangle line(int x, int y, int w) {
        ReportRectangle r = new ReportRectangle();
        r.setBounds(x, y, w, 10);
        return r;
    }

    public static boolean black(BufferedImage page, int x, int y) {
        // Only the RGB bits count; alpha is masked off.
        return (page.getRGB(x, y) & 0xffffff) == 0;
    }

    /** @return minX, maxX, maxY of the ink on the page */
    static int[] ink(BufferedImage page) {
        // A blank page returns {MAX_VALUE, -1, -1}. Rows are scanned top down, so r[2] ends at the
        // lowest inked row.
        int[] r = { Integer.MAX_VALUE, -1, -1 };
        for (int y = 0; y < page.getHeight(); y++)
            for (int x = 0; x < page.getWidth(); x++)
                if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
                    r[0] = Math.min(r[0], x);
                    r[1] = Math.max(r[1], x);
                    r[2] = y;
                }
        return r;
    }

    @Test
    void bandsPrintOneUnderAnotherWithControlsAtScaledDesignPositions() {
        Report report = new Report();
        report.add(band(40, line(PRINTABLE_X, 10, 100)));
        report.add(band(30, line(PRINTABLE_X + 10, 0, 50)));
        BufferedImage page = report.printToImage();

        // The page is 72 × 8 = 576 pixels wide.
        assertEquals(72 * 8, page.getWidth());
        // The page height is the two scaled band heights added together.
        assertEquals(getPrintScale(40) + getPrintScale(30), page.getHeight());
        int y1 = getPrintScale(10);
        // A line placed at PRINTABLE_X prints from x 0 and reaches x getPrintScale(100) on its
        // second row.
        assertTrue(black(page, 0, y1) && black(page, getPrintScale(100), y1 + 1));
        assertTrue(!black(page, 0, y1 - 1) && !black(page, getPrintScale(100) + 1, y1));
        // The second band starts where the first ends; its line starts 10 design pixels in.
        int x2 = getPrintScale(10 + PRINTABLE_X - 32) - 32;
        assertTrue(black(page, x2, getPrintScale(40)) && !black(page, x2 - 1, getPrintScale(40)));
    }

    static int[] printLabel(ReportCellTextAlignment alignment, String text) {
        ReportLabel label = new ReportLabel();
        label.setText(text);
        label.setAlignment(alignment);
        label.setBounds(PRINTABLE_X + 50, 0, 150, 16);
        Report report = new Report();
        report.add(band(16, label));
        int[] ink = ink(report.printToImage());
        // Print left and right edges of the label, relative to them
        int left = getPrintScale(PRINTABLE_X + 50 - 32) - 32;
        ink[0] -= left;
        ink[1] -= left;
        return ink;
    }

    @Test
    void labelsAlignOnOneLineAndWrapWords() {
        int w = getPrintScale(150);
        int[] left = printLabel(ReportCellTextAlignment.LeftSingleLine, "Total");
        assertTrue(left[0] >= 0 && left[0] <= 3, "left " + left[0]);
        int[] right = printLabel(ReportCellTextAlignment.RightSingleLine, "Total");
        // Within 4 px of the right edge w.
        assertTrue(right[1] <= w && right[1] >= w - 4, "right " + right[1]);
        int[] center = printLabel(ReportCellTextAlignment.CenterSingleLine, "Total");
        // Centred ink has left + right close to w, within 4 px.
        assertTrue(Math.abs(center[0] + center[1] - w) <= 4, "center " + center[0] + ".." + center[1]);
        // Single-line text stays within one band height.
        assertTrue(left[2] < getPrintScale(16));

        String text = "one two three four five six seven eight nine ten";
        int[] wrapLeft = printLabel(ReportCellTextAlignment.LeftWordBreak, text);
        // Several lines, past the band, which grows with them
        assertTrue(wrapLeft[2] > 2 * getPrintScale(16), "bottom " + wrapLeft[2]);
        assertTrue(wrapLeft[0] <= 3 && wrapLeft[1] <= w && wrapLeft[1] < w - 20);
        int[] wrapRight = printLabel(ReportCellTextAlignment.RightWordBreak, text);
        assertTrue(Math.abs(wrapRight[1] - w) <= 4 && wrapRight[0] > 20);
        int[] wrapCenter = printLabel(ReportCellTextAlignment.CenterWordBreak, text);
        assertTrue(wrapCenter[0] > 3 && wrapCenter[1] < w - 3);
        // Left and centred wrapping break into the same lines, so their bottoms match.
        assertEquals(wrapLeft[2], wrapCenter[2]);
    }
}
