/*
 * Tests the kiosk program that KioskProgram starts once per JVM. It checks what the child JVM
 * answered and its exit code, the page shown after an application reset, and how DBHelper.setState
 * records state changes in the database.
 */
package dgs.kiosks.sdk;

import com.google.gson.JsonParser;
import dgs.kiosks.sdk.data.DBHelper;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static dgs.kiosks.sdk.KioskProgram.onEdt;
import static org.junit.jupiter.api.Assertions.*;

class KioskProgramTest {

    @BeforeAll
    static void start() throws Exception {
        KioskProgram.start();
    }

    @Test
    void programShowsTheServiceMenuAndEndsOnXTerminate() throws Exception {
        // childPage is the JSON the child's debug API page call returned. Its name is expected to
        // be the service menu, and 5 is the exit code expected after x-terminate.
        assertEquals("ServiceMenuPage", JsonParser.parseString(KioskProgram.childPage).getAsJsonObject().get("name").getAsString());
        assertEquals(5, KioskProgram.childExit);
        assertTrue(onEdt(() -> RaspuiApplication.getMainFrame().isShowing()));
        // Swing calls go through onEdt. Reset must bring back the very start page object, hence
        // assertSame.
        onEdt(() -> { RaspuiApplication.getApplication().reset(); return null; });
        assertSame(RaspuiApplication.getStartPage(), KioskProgram.shown());
    }

    @Test
    void setStateRecordsEachChangeWithOldAndNewValue() {
        // A class name unique to each run keeps rows from earlier runs out of the queries.
        String cls = "test.state." + System.nanoTime();
        DBHelper.setState(cls, null, "a");
        DBHelper.setState(cls, null, "b");
        // Repeating b is expected to record nothing. That leaves three changes, and two State
        // rows: one for the null component and one for door.
        DBHelper.setState(cls, null, "b");
        DBHelper.setState(cls, "door", "open");
        // the join BaseSyncService uploads state changes with
        List<String> changes = DBHelper.getDB().executeQuery("select a.*, b.Visible from StateChange a join State b on a.State = b.StateId"
                + " where a.Class = ? order by StateChangeId", cls).stream()
                .map(r -> r.getValue("Component") + ":" + r.getValue("OldValue") + ">" + r.getValue("NewValue") + ":" + r.getBoolean("Visible"))
                .collect(Collectors.toList());
        assertEquals(List.of("null:null>a:true", "null:a>b:true", "door:null>open:true"), changes);
        assertEquals(2, DBHelper.getDB().executeQuery("select * from State where Class = ?", cls).getRowCount());
    }
}
