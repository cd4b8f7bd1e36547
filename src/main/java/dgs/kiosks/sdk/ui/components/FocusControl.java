package dgs.kiosks.sdk.ui.components;

/**
 * Keeps the focus among the focus clients of the shown page: of the clients registered since the
 * focus was last cleared, the one with the highest priority holds it.
 */
public class FocusControl {

	private static final FocusControl FOCUS_CONTROL = new FocusControl();

	/**
	 * @param client the client asking (may be null)
	 * @return the focus control in charge of the client
	 */
	public static FocusControl getFocusControl(IRaspuiFocusClient client) {
		return FOCUS_CONTROL;
	}

	private IRaspuiFocusClient focused = null;

	/**
	 * Registers a client; it takes the focus when its priority is above the focused one's.
	 * @param client the client
	 */
	public void registerFocusable(IRaspuiFocusClient client) {
		if (focused == null || client.raspuiFocusGetPriority() > focused.raspuiFocusGetPriority()) {
			clearFocus();
			focused = client;
			client.raspuiFocusGained();
			client.raspuiFocusRepaint();
		}
	}

	/**
	 * Unregisters a client, taking the focus from it.
	 * @param client the client
	 */
	public void unregisterFocusable(IRaspuiFocusClient client) {
		if (focused == client)
			clearFocus();
	}

	/**
	 * Takes the focus from the focused client, if any.
	 */
	public void clearFocus() {
		if (focused != null) {
			IRaspuiFocusClient f = focused;
			focused = null;
			f.raspuiFocusLost();
			f.raspuiFocusRepaint();
		}
	}

}
