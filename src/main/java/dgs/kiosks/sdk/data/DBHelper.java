package dgs.kiosks.sdk.data;

import eu.prideno.common.logging.Log;
import eu.prideno.common.sdb.Recordset;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.DB;

import java.io.IOException;
import java.util.Objects;

/**
 * The kiosk's access to its database.
 */
public class DBHelper {

    /**
     * @return the program's connection
     */
    public static SdbClientConnection getDB() {
        return DB.getDB();
    }

    /**
     * Sets a state (table {@code State}) and records the change with the old and new value (table
     * {@code StateChange}); setting the value a state already has records nothing.
     *
     * @param stateClass the state's class
     * @param component  the component the state belongs to, or null
     * @param value      the new value
     */
    public static void setState(String stateClass, String component, String value) {
        SdbClientConnection db = getDB();
        try {
            Recordset rs = db.executeQuery("select StateId, Value from State where Class = ? and coalesce(Component, '') = ?",
                stateClass, component == null ? "" : component);
            String oldValue = null;
            long stateId;
            if (rs.isEmpty()) {
                stateId = db.insert("State").addValue("Class", stateClass).addValue("Component", component)
                    .addValue("Value", value).addValue("Visible", true).executeAndGetId();
            }
            else {
                stateId = rs.getInteger("StateId");
                oldValue = rs.getValue("Value");
                if (Objects.equals(oldValue, value)) {
                    return;
                }
                db.update("State", stateId).addValue("Value", value).execute();
            }
            db.insert("StateChange").addValue("State", stateId).addValue("Class", stateClass).addValue("Component", component)
                .addValue("NewValue", value).addValue("OldValue", oldValue).execute();
        }
        catch (IOException ex) {
            Log.error("Error while setting state " + stateClass + " of " + component, ex);
        }
    }

}
