package dgs.kiosks.sdk.paystation.data;

import dgs.kiosks.sdk.debug.RaspuiStatus;

import eu.prideno.common.data.DateTime;
import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.DB;
import eu.prideno.sdk.common.ushm.db.CashContainer;
import eu.prideno.sdk.common.ushm.db.DeviceDbConfig;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * The current service visit: its row in the Service table (started by the first cash push or
 * operation, its id kept in {@link RaspuiStatus}), the operations done (ServiceOp) and the cash they moved
 * (ServiceCash).
 */
public final class Service {

    /**
     * Count and sum of each container (by id) as {@link #pushCash()} found them; null when nothing
     * is pushed.
     */
    private static Map<String, int[]> pushed;

    /**
     * Starts the service visit if there is none, so that cash moved from now on belongs to it, and
     * keeps the containers' counts, so that {@link #checkCash(String)} can tell what changed.
     */
    public static synchronized void pushCash() {
        try {
            getServiceId();
        }
        catch (IOException e) {
            Log.error("Service visit not started", e);
        }
        pushed = new HashMap<>();
        DeviceDbConfig.getInstance(true).getCashContainers().forEach(cc -> pushed.put(cc.getCashContainerId(), new int[] {cc.getCount(), cc.getSum()}));
    }

    /**
     * Writes a done ServiceCash row for each container changed since {@link #pushCash()} and a
     * ServiceOp row with the reason.
     */
    public static synchronized void checkCash(String reason) {
        if (pushed == null) {
            return;
        }
        try {
            long service = getServiceId();
            for (CashContainer after : DeviceDbConfig.getInstance(true).getCashContainers()) {
                int[] before = pushed.get(after.getCashContainerId());
                if (before == null || after.getCount() == before[0] && after.getSum() == before[1]) {
                    continue;
                }
                int count = after.getCount() - before[0];
                int sum = after.getSum() - before[1];
                DB.getDB().insert("ServiceCash").addValue("Service", service)
                    .addValue("CashContainer", Integer.parseInt(after.getCashContainerId())).addValue("Name", after.getName())
                    .addValue("Value", after.getValue()).addValue("Currency", Formats.CURRENCY.name())
                    .addValue("CountBefore", before[0]).addValue("CountAfter", after.getCount()).addValue("CountChange", count)
                    .addValue("SumBefore", before[1]).addValue("SumAfter", after.getSum()).addValue("SumChange", sum)
                    .addValue("CountAdded", Math.max(count, 0)).addValue("SumAdded", Math.max(sum, 0))
                    .addValue("CountGivenBack", Math.max(-count, 0)).addValue("SumGivenBack", Math.max(-sum, 0))
                    .addValue("Done", DateTime.now()).execute();
            }
            pushed = null;
        }
        catch (IOException e) {
            Log.error("Service cash check failed", e);
        }
        logOperation(reason);
    }

    /**
     * Writes a ServiceOp row of the current service visit.
     */
    public static synchronized void logOperation(String text) {
        try {
            DB.getDB().insert("ServiceOp").addValue("Service", getServiceId()).addValue("Operation", text).execute();
        }
        catch (IOException e) {
            Log.error("Service operation not logged: " + text, e);
        }
    }

    /**
     * @return the current service visit, started when there is none
     */
    private static long getServiceId() throws IOException {
        long id = RaspuiStatus.getInstance().getServiceId();
        if (id == 0) {
            SdbClientConnection db = DB.getDB();
            id = db.insert("Service").addValue("Convoy", false).executeAndGetId();
            RaspuiStatus.getInstance().setServiceId(id);
        }
        return id;
    }
}
