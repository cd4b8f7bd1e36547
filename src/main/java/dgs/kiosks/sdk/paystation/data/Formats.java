package dgs.kiosks.sdk.paystation.data;

import eu.prideno.sdk.common.Currency;

/**
 * How the kiosk shows money.
 */
public final class Formats {

    /**
     * The currency the kiosk's cash devices take.
     */
    public static final Currency CURRENCY = Currency.PLN;

    /**
     * @return the symbol of the kiosk's currency
     */
    public static String getCurrencySymbol() {
        return CURRENCY.getSymbol();
    }
}
