package dgs.kiosks.sdk.paystation.basis;

/**
 * Marks a page during which the operator may open the kiosk's service zone.
 */
public interface ZoneAccessAllowed {
}
