package dgs.kiosks.sdk.ui.testable;

/**
 * Parent element with a debug hook for listing its children.
 */
public interface IRaspuiTestableParent {
    boolean listChildrenDebug();
}
