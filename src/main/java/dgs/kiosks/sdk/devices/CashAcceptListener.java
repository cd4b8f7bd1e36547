package dgs.kiosks.sdk.devices;

import eu.prideno.sdk.common.Currency;

/**
 * Receives the notes and coins the cash acceptor stacks while acceptance is on (see
 * {@link Devices#startCashAccepting(CashAcceptListener)}). Called on the event thread.
 */
public interface CashAcceptListener {
    /**
     * @param count     how many notes were stacked
     * @param container name of the cash container they went into
     * @param value     value of one note in hundredths
     * @param currency  currency of the note
     */
    void billStacked(int count, String container, int value, Currency currency);

    /**
     * @param count     how many coins were stacked
     * @param container name of the cash container they went into
     * @param value     value of one coin in hundredths
     * @param currency  currency of the coin
     */
    void coinStacked(int count, String container, int value, Currency currency);
}
