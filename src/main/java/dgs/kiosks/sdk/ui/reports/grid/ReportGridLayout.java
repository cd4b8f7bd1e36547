/*
 * Collects grid rows while build calls a listener's header, data and footer hooks in that order.
 * Each new row takes the part being built and a row index that restarts at zero per part, so an
 * index is unique only within its part.
 */
package dgs.kiosks.sdk.ui.reports.grid;

import java.util.ArrayList;
import java.util.function.Function;

public class ReportGridLayout {
    ReportGrid grid;
    ArrayList<ReportGridRow> rows = new ArrayList<>();
    ReportDocumentPart documentPart;
    int nextRowIndex = 0;

    public ReportGridLayout(ReportGrid grid) {
        this.grid = grid;
    }

    public ReportGridRow addRow() {
        // The Data passed here is overwritten by the current build part just below, before any
        // cell copies it.
        ReportGridRow row = new ReportGridRow(grid, this, ReportDocumentPart.Data);
        row.rowIndex = nextRowIndex++;
        row.documentPart = documentPart;
        rows.add(row);
        return row;
    }

    public boolean addKeyValue(Function<String, String> key, String value) {
        return addKeyValue(key, value, false);
    }

    public boolean addKeyValue(String key, String value, boolean fullLine) {
        return addKeyValue(ignore -> key, value, fullLine);
    }

    public boolean addKeyValue(String key, String value) {
        return addKeyValue(ignore -> key, value, false);
    }

    public boolean addSpacer() {
        return addLine(" ");
    }

    /**
     * Empty text is rejected, which is why addSpacer passes a single space.
     */
    public boolean addLine(String line) {
        if (line == null || line.isEmpty()) {
            return false;
        }
        addRow().addCell(100, line);
        return true;
    }

    /**
     * A null or empty value adds nothing and returns false, and the key function receives the
     * value. Inline, it adds one row of 400 + 500; with fullLine it adds a 400-wide key row, then
     * a row with a 10-wide empty indent before the 490-wide value.
     */
    public boolean addKeyValue(Function<String, String> key, String value, boolean fullLine) {

        if (value == null || value.isEmpty()) {
            return false;
        }

        if (fullLine) {
            addRow().addCell(400, key.apply(value));
            addRow().addCell(10, "").addCell(490, value);
        } else {
            addRow().addCell(400, key.apply(value)).addCell(500, value);
        }

        return true;
    }

    void build(ReportGridListener adapter) {
        rows.clear();
        nextRowIndex = 0;
        documentPart = ReportDocumentPart.Header;
        adapter.onBuildHeader(this);

        nextRowIndex = 0;
        documentPart = ReportDocumentPart.Data;
        adapter.onBuildData(this);

        nextRowIndex = 0;
        documentPart = ReportDocumentPart.Footer;
        adapter.onBuildFooter(this);
    }
}
