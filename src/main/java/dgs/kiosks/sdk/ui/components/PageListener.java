package dgs.kiosks.sdk.ui.components;

/**
 * Listener for raspui page changes
 *
 */
public interface PageListener {
    /**
     * Fired, when a page changes to another one
     * @param from raspui page being replaced
     * @param to next raspui page
     */
    void pageChanging(RaspuiPage from, RaspuiPage to);
}
