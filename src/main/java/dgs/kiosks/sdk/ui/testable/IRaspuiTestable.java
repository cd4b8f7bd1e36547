package dgs.kiosks.sdk.ui.testable;

/**
 * Element that reports a snapshot of itself and takes simulated clicks.
 */
public interface IRaspuiTestable {

    PageElementSnapshot getSnapshot();

    void debugClick(int x, int y);

}
