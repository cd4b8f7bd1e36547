package dgs.kiosks.sdk.paystation.basis;

import dgs.kiosks.sdk.ui.components.RaspuiPage;

/**
 * A page of a customer's visit that may be busy with work in the background.
 */
public abstract class PreBasePage extends RaspuiPage {

	/**
	 * @return true while the page is busy; the debug API reports it
	 */
	public abstract boolean isBusy();

}
