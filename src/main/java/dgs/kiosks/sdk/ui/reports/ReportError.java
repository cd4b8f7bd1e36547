/*
 * Unchecked exception raised when a band rejects a non-report child.
 */
package dgs.kiosks.sdk.ui.reports;

public class ReportError extends RuntimeException {
    public ReportError(String msg) {
        super(msg);
    }
}
