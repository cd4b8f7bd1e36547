package dgs.kiosks.sdk.ui.reports.grid;

/**
 * Build calls the three fill hooks in header, data, footer order; drawCell styles each cell.
 */
public interface ReportGridListener {
    void onBuildHeader(ReportGridLayout layout);
    void onBuildData(ReportGridLayout layout);
    void onBuildFooter(ReportGridLayout layout);
    void drawCell(ReportGridCell cell);
}
