package dgs.kiosks.sdk.ui.reports;

import dgs.kiosks.sdk.ui.reports.grid.ReportCellTextAlignment;
import dgs.kiosks.sdk.ui.reports.grid.ReportGrid;
import dgs.kiosks.sdk.ui.reports.grid.ReportGridDemoAdapter;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * The library's example: a report with a label band and the demo grid, printed to a PNG.
 * Positions are in screen pixels; the paper starts at x 32 and its printable area 15 pixels later.
 */
public class ReportExample {
    /** @param args the PNG file to write, report.png when not given */
    public static void main(String[] args) throws IOException {
        ReportLabel title = new ReportLabel();
        title.setText("Receipt");
        title.setBold(true);
        title.setAlignment(ReportCellTextAlignment.CenterSingleLine);
        title.setBounds(32, 8, 302, 20);
        ReportRepeaterBand titleBand = new ReportRepeaterBand();
        titleBand.setPreferredSize(new Dimension(400, 36));
        titleBand.add(title);

        ReportGrid grid = new ReportGrid();
        grid.setListener(new ReportGridDemoAdapter());
        grid.setBounds(47, 0, 272, 60);
        ReportRepeaterBand gridBand = new ReportRepeaterBand();
        gridBand.setPreferredSize(new Dimension(400, 60));
        gridBand.add(grid);

        Report report = new Report();
        report.add(titleBand);
        report.add(gridBand);
        ImageIO.write(report.printToImage(), "png", new File(args.length > 0 ? args[0] : "report.png"));
    }
}
