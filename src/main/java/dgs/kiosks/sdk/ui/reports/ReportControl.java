package dgs.kiosks.sdk.ui.reports;

/**
 * Interface to implement on all the controls
 */
public interface ReportControl {
    /** Print the component to the report
     * @param report The report to print to
     * @param g Graphics to print to. This graphics will be in the size of the report page
     * @param x The X position to print to, in pixels. X position is at the beginning 
     * @param y The Y position to print to, in pixels. Y position is at the beginning
     * @param w The width of the control, in pixels
     * @param h The height of the control, in pixels
     * @return the Y position after the control has been printed
     */
    int printToReport(Report report, java.awt.Graphics2D g, int x, int y, int w, int h);
}
