package dgs.kiosks.sdk.ui.reports;

import eu.prideno.common.components.LayoutAdapter;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * A report: a container of bands laid one under another, designed in screen pixels on receipt
 * paper and printed to a page image in print pixels.
 */
public class Report extends javax.swing.JComponent {
    /** Resolution the report is designed in, screen pixels per inch */
    public final static int SCREEN_DPI = 96;
    /** Resolution of the receipt printer, dots per mm (203 dpi) */
    public final static int PRINT_DOTS_PER_MM = 8;
    /** Width of the paper, mm */
    public final static int PAPER_WIDTH_MM = 80;
    /** Width the printer prints in the middle of the paper, mm */
    public final static int PRINTABLE_WIDTH_MM = 72;
    /** Room left of the paper on screen, where ReportBand starts the paper at x 32 */
    final static int BAND_GUTTER = 32;

    /** Constructor */
    public Report() {
        super();
        setLayout(new LayoutAdapter() {
            @Override
            public void layoutContainer(Container parent) {
                // Each band is as tall as its preferred height, right under the band before it.
                int y = 0;
                for (Component c : getComponents()) {
                    int h = c.getPreferredSize().height;
                    c.setBounds(0, y, getWidth(), h);
                    y += h;
                }
            }

            @Override
            public Dimension preferredLayoutSize(Container parent) {
                int h = 0;
                for (Component c : getComponents()) h += c.getPreferredSize().height;
                // Room for the band titles right of the paper
                return new Dimension(BAND_GUTTER + getPaperWidthPix() + 64, h);
            }
        });
    }

    /** Convert screen pixels to print pixels
     * @param screenPixels a size or position on screen
     * @return the same in print pixels
     */
    public static int getPrintScale(int screenPixels) {
        return (int) Math.round(screenPixels * PRINT_DOTS_PER_MM * 25.4 / SCREEN_DPI);
    }

    /** @return the paper width, in screen pixels */
    public int getPaperWidthPix() {
        return (int) Math.round(PAPER_WIDTH_MM * SCREEN_DPI / 25.4);
    }

    /** @return the paper the printer can't print on left of the printable area, in print pixels */
    public int getLeftNonPrintableArea() {
        return (PAPER_WIDTH_MM - PRINTABLE_WIDTH_MM) * PRINT_DOTS_PER_MM / 2;
    }

    /** Print the report to a page: black print on white paper, as wide as the printable area and
     * as tall as the printed bands
     * @return the page image, in print pixels
     */
    public BufferedImage printToImage() {
        doLayout();
        // Grids and word-broken labels can make a band grow, so a first run on a scratch image
        // measures the page.
        int height = printBands(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB));
        BufferedImage page = new BufferedImage(PRINTABLE_WIDTH_MM * PRINT_DOTS_PER_MM, Math.max(1, height), BufferedImage.TYPE_INT_RGB);
        printBands(page);
        return page;
    }

    /** Print the bands one under another
     * @return the Y position after the last band
     */
    private int printBands(BufferedImage page) {
        Graphics2D g = page.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, page.getWidth(), page.getHeight());
        int y = 0;
        for (Component c : getComponents()) {
            if (c instanceof ReportBand) y = ((ReportBand) c).printToReport(this, g, 0, y, page.getWidth(), getPrintScale(c.getHeight()));
        }
        g.dispose();
        return y;
    }
}
