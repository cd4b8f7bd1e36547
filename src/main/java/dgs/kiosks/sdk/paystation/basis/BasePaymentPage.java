package dgs.kiosks.sdk.paystation.basis;

import java.awt.Dimension;

/**
 * A payment page of 768x1024, which the touch screen centres.
 */
public abstract class BasePaymentPage extends PreBasePage {

	@Override
	protected Dimension createDimension() {
		return new Dimension(768, 1024);
	}

}
