package dgs.kiosks.sdk.devices;

import dgs.kiosks.sdk.debug.RaspuiStatus;
import dgs.kiosks.sdk.ui.components.lang.Language;

/**
 * Entry point of the kiosk's device layer for pages.
 */
public final class Devices {

    /**
     * Turns cash acceptance on: stacked notes and coins reach the listener until
     * {@link #stopCashAccepting()}.
     */
    public static void startCashAccepting(CashAcceptListener listener) {
        CashAccept.listener = listener;
        RaspuiStatus.getInstance().setCashAccepted(true);
    }

    /**
     * Turns cash acceptance off; cash offered afterwards is refused.
     */
    public static void stopCashAccepting() {
        CashAccept.listener = null;
        RaspuiStatus.getInstance().setCashAccepted(false);
    }

    /**
     * @return the cash container's name in the current language
     */
    public static String getContainerNameLang(String name) {
        return Language.get(() -> name);
    }
}
