/*
 * Static, lock-guarded buffer of click reports. Clicks are dropped until the first flush turns
 * recording on; from then on, each click saves the element's snapshot, a type name, and its
 * coordinates relative to the element and on screen.
 */
package dgs.kiosks.sdk.ui.testable;

import dgs.kiosks.sdk.ui.components.RaspuiPage;

import java.util.ArrayList;
import java.util.List;

public class RaspuiActionBuffer {

    private static final List<PageClickReport> PAGE_CLICK_REPORTS = new ArrayList<>();
    private static boolean wantRecord = false;

    public static void click(IRaspuiTestable testable, int x, int y) {
        PageClickReport pcr = new PageClickReport();

        synchronized (PAGE_CLICK_REPORTS) {
            if (wantRecord) {
                pcr.element = testable.getSnapshot();
                pcr.element.type = testable instanceof RaspuiPage ? "Page" : testable.getClass().getSimpleName();
                pcr.componentX = x;
                pcr.componentY = y;

                // An element snapshot at x 50 clicked at x 10 gives screenX 60.
                pcr.screenX = pcr.element.x + x;
                pcr.screenY = pcr.element.y + y;
                PAGE_CLICK_REPORTS.add(pcr);
            }
        }

    }

    /// Activate recording, move buffered reports into the list and clear the buffer.
    public static void flush(List<PageClickReport> into) {
        // Sharing the lock with click keeps a report from landing between addAll and clear.
        synchronized (PAGE_CLICK_REPORTS) {
            wantRecord = true;
            into.addAll(PAGE_CLICK_REPORTS);
            PAGE_CLICK_REPORTS.clear();
        }
    }

}
