package dgs.kiosks.sdk.ui.reports.grid;

/**
 * How a text is placed in its cell or label: on one line, or word-wrapped to the width
 */
public enum ReportCellTextAlignment {
    LeftSingleLine,
    CenterSingleLine,
    RightSingleLine,
    LeftWordBreak,
    CenterWordBreak,
    RightWordBreak
}
