package dgs.kiosks.sdk.ui.reports.grid;

/**
 * The part of the grid a row belongs to, in the order ReportGridLayout builds them
 */
public enum ReportDocumentPart {
    Header,
    Data,
    Footer
}
