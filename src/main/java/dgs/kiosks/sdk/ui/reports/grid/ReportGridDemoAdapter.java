/*
 * Demo listener that fills a grid with a two-row header, two data rows and a summary footer, then
 * styles each cell by its document part and cell index. Every row sums to 800 width units
 * (400+400, 100+300+200+200 and 400+200+200), so the first header cell and the first footer cell
 * each span the Id and Name columns.
 */
package dgs.kiosks.sdk.ui.reports.grid;

public class ReportGridDemoAdapter implements ReportGridListener {
    @Override
    public void onBuildHeader(ReportGridLayout layout) {
        layout.addRow().addCell(400, "Item description").addCell(400, "Tax values");
        layout.addRow().addCell(100, "Id").addCell(300, "Name").addCell(200, "VAT").addCell(200, "Price");
    }

    @Override
    public void onBuildData(ReportGridLayout layout) {
        layout.addRow().addCell(100, "#1").addCell(300, "Date record 1").addCell(200, "20%").addCell(200, "  100.00");
        layout.addRow().addCell(100, "#2").addCell(300, "Date record 2").addCell(200, "20%").addCell(200, "1,120.67");
    }

    @Override
    public void onBuildFooter(ReportGridLayout layout) {
        layout.addRow().addCell(400, "SUM").addCell(200, "224,13").addCell(200, "1,220.67");
    }

    @Override
    public void drawCell(ReportGridCell cell) {
        if (cell.documentPart == ReportDocumentPart.Header) {
            cell.setBold(true);
            cell.setTextAlignment(ReportCellTextAlignment.CenterSingleLine);
        }

        if (cell.documentPart == ReportDocumentPart.Footer) {
            cell.setBold(true);
            cell.setTextAlignment(ReportCellTextAlignment.RightSingleLine);
        }


        // In the footer, cell index 1 is the VAT total, which the index check below misses.
        if (cell.getDocumentPart() == ReportDocumentPart.Footer && cell.getCellIndex() >= 1) {
            cell.setMonospace(true);
        }


        // Indexes 2 and 3 are VAT and price in data rows, and index 2 is the price total in the
        // footer; skipping the header keeps its centred alignment.
        if (cell.getCellIndex() >= 2 && cell.getDocumentPart() != ReportDocumentPart.Header) {
            cell.setMonospace(true);
            cell.setTextAlignment(ReportCellTextAlignment.RightSingleLine);
        }

        if (cell.getCellIndex() == 0 && cell.getDocumentPart() == ReportDocumentPart.Footer) {
            cell.setBorder(false);
        }
    }
}
