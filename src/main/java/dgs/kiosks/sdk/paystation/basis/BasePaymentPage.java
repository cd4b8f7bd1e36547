package dgs.kiosks.sdk.paystation.basis;

/**
 * A payment page of 768x1024, which the touch screen centres.
 */
public abstract class BasePaymentPage extends PreBasePage {

}
