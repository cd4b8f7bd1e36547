package dgs.kiosks.sdk.ui.components;

/**
 * Focus management for raspui components
 * (at least focus indicators must show where we are)
 */
public interface IRaspuiFocusClient {

    /**
     * Called when the component loses the focus
     */
    void raspuiFocusLost();

    /**
     * Called when the component gains the focus. It is the counterpart of raspuiFocusLost, and
     * both should update the focus indicator.
     */
    void raspuiFocusGained();

    /**
     * @return current requested priority number
     */
    int raspuiFocusGetPriority();

    /**
     * repaint's the component's visual indication of focus
     */
    void raspuiFocusRepaint();

    /**
     * Tells the control what to do
     * @param action        An action
     * @param parameter     Parameter, if usable
     */
    void raspuiFocusPlay(FocusControlCode action, String parameter);

}
