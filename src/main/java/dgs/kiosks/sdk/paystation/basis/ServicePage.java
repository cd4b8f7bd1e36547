package dgs.kiosks.sdk.paystation.basis;

import dgs.kiosks.sdk.ui.components.RaspuiPage;
import dgs.kiosks.sdk.ui.components.TouchScreen;

import java.awt.Dimension;

/**
 * A service (operator) page of 768x1024, designed at half size.
 */
public abstract class ServicePage extends RaspuiPage {

	@Override
	protected Dimension createDimension() {
		return new Dimension(768, 1024);
	}

	/**
	 * Goes one step back in the history of the touch screen showing this page.
	 */
	public void goBack() {
		TouchScreen.find(this).goBack(1);
	}

}
