package dgs.kiosks.sdk.devices;

import dgs.kiosks.sdk.data.DBHelper;
import dgs.kiosks.sdk.debug.RaspuiStatus;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.DB;
import eu.prideno.sdk.common.Currency;

import java.awt.EventQueue;

/**
 * The cash acceptor. Its debug entry points drive it the way the device does: stacked cash raises
 * the container's Count and Sum, writes a CashFlow row and reaches the listener.
 */
public final class CashAccept {

    /**
     * Set while cash acceptance is on, null otherwise.
     */
    static volatile CashAcceptListener listener;

    /**
     * Stacks {@code count} notes or coins of {@code value} hundredths into the container named
     * {@code container}. Refused (nothing changes) while acceptance is off or for an unknown
     * container.
     */
    public static void debugCashOperation(String container, int value, int count, Currency currency) throws Exception {
        CashAcceptListener l = listener;
        if (l == null) {
            Log.warning("Cash acceptance is off, " + count + " x " + value + " for " + container + " refused");
            return;
        }
        SdbClientConnection db = DB.getDB();
        Recordset rs = db.select("CashContainer", "Name", container);
        if (rs.isEmpty()) {
            Log.warning("Unknown cash container " + container + ", cash refused");
            return;
        }
        int id = rs.getInteger("CashContainerId");
        db.executeCommand("update CashContainer set Count = Count + ?, Sum = Sum + ? where CashContainerId = ?", count, value * count, id);
        long service = RaspuiStatus.getInstance().getServiceId();
        long transaction = RaspuiStatus.getInstance().getTransactionId();
        db.insert("CashFlow").addValue("CashContainer", id).addValue("Value", value).addValue("Change", count)
            .addValueIf("Service", service, service != 0).addValueIf("Transaction", transaction, transaction != 0).execute();

        Runnable notify = () -> {
            if (currency.isBill(value)) {
                l.billStacked(count, container, value, currency);
            }
            else {
                l.coinStacked(count, container, value, currency);
            }
        };
        if (EventQueue.isDispatchThread()) {
            notify.run();
        }
        else {
            EventQueue.invokeAndWait(notify);
        }
    }

    /**
     * Ends a pending cash-out as if the dispenser had paid it all.
     */
    public static void debugCashOperationDone() {
        RaspuiStatus.getInstance().setAwaitingCashOut(false);
    }

    /**
     * Forces a status register of a cash device; recorded as the state {@code device}/{@code register}.
     */
    public static void debugDeviceStatus(String device, String register, boolean value) {
        Log.info("Device " + device + " status " + register + " forced to " + value);
        DBHelper.setState(device, register, "" + value);
    }
}
