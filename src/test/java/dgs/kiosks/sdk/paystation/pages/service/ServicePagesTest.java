/*
 * Checks service pages of the program started on the database "devicestest", and the debug API's
 * device calls. The pages covered are the automatic load page, which stacks cash into containers
 * and records a service visit, and the card terminal test page. The setup empties the cash,
 * service and state tables and clears cterm.address, so that every row compared afterwards comes
 * from the tests themselves. Helpers click by value through the debug API, open a page from the
 * service menu, simulate stacked cash with cashIn, and turn query results into strings that are
 * compared literally.
 */
package dgs.kiosks.sdk.paystation.pages.service;

import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.debug.RaspuiStatus;
import dgs.kiosks.sdk.ui.components.RaspuiPage;
import eu.prideno.common.sdb.client.AlertSeverity;
import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.db.DB;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.Color;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import static dgs.kiosks.sdk.KioskProgram.api;
import static dgs.kiosks.sdk.KioskProgram.onEdt;
import static dgs.kiosks.sdk.KioskProgram.shown;
import static dgs.kiosks.sdk.KioskProgram.waitFor;
import static org.junit.jupiter.api.Assertions.*;

/**
 * The service pages opened from the start page's menu, and the debug API's device
 * methods, in the running program (database "devicestest").
 */
class ServicePagesTest {

    static SdbClientConnection db;

    @BeforeAll
    static void start() throws Exception {
        RaspuiApplication.main(new String[] {"devicestest"});
        db = DB.getDB();
        for (String table : List.of("CashContainer", "CashFlow", "Service", "ServiceOp", "ServiceCash", "State", "StateChange"))
            db.executeCommand("delete from " + table);
        db.setProperty("cterm.address", "");
    }

    static void click(String value) throws Exception {
        // The value is put into the JSON without escaping, so it must not contain quotes or
        // backslashes.
        assertEquals("true", api("click", "{\"factor\":\"value\",\"value\":\"" + value + "\"}").trim());
    }

    /**
     * Waits for the menu first, because entries can only be clicked from there. It then polls
     * until the shown page has the requested class and returns that page cast to it.
     */
    static <T extends RaspuiPage> T open(String entry, Class<T> page) throws Exception {
        waitFor(() -> shown() instanceof ServiceMenuPage, 10);
        click(entry);
        return page.cast(waitFor(() -> {
            RaspuiPage shown = shown();
            return page.isInstance(shown) ? shown : null;
        }, 10));
    }

    static void cashIn(String container, int value, int count) throws Exception {
        api("cash-in", "{\"container\":\"" + container + "\",\"value\":" + value + ",\"count\":" + count + "}");
    }

    /** The rows of a query as "a|b;" each. */
    static String rows(String sql, Object... args) {
        // For example, rows (a, 1) and (b, 2) give "a|1;b|2;", and an empty result gives "". A
        // null field is appended as "null", which the StateChange check relies on.
        StringBuilder sb = new StringBuilder();
        db.executeQuery(sql, args).stream().forEach(r -> {
            for (int i = 0; i < r.getFieldCount(); i++) sb.append(i == 0 ? "" : "|").append(r.getValue(i));
            sb.append(';');
        });
        return sb.toString();
    }

    @Test
    void automaticLoadStacksCashWhileShownAndRecordsTheVisit() throws Exception {
        long coins = db.insert("CashContainer").addValue("Name", "Coins 5").addValue("Value", 500).addValue("Count", 10)
                .addValue("Sum", 5000).addValue("Capacity", 450).executeAndGetId();
        db.insert("CashContainer").addValue("Name", "Notes 20").addValue("Value", 2000).addValue("Count", 3)
                .addValue("Sum", 6000).addValue("Capacity", 600).execute();
        String containers = "select Name, Count, Sum from CashContainer order by CashContainerId";
        // Cash stacked while the page is not shown changes neither the container nor CashFlow, as
        // the next two asserts show.
        cashIn("Coins 5", 500, 2);
        assertEquals("Coins 5|10|5000;Notes 20|3|6000;", rows(containers));
        assertEquals("", rows("select CashFlowId from CashFlow"));

        ServiceAutoLoadPage page = open("Automatic load", ServiceAutoLoadPage.class);
        waitFor(() -> RaspuiStatus.getInstance().isCashAccepted(), 10);
        // An empty task on the event thread returns only after the events queued before it have
        // run.
        onEdt(() -> null); // justShown has ended
        cashIn("Coins 5", 500, 2);
        cashIn("Notes 20", 2000, 1);
        cashIn("Coins 5", 500, 1);
        // A container name that matches no row is ignored: only three stacks appear below.
        cashIn("No such box", 500, 1);
        // Coins: 10 + 2 + 1 = 13 and 5000 + 3 × 500 = 6500. Notes: 3 + 1 = 4 and 6000 + 2000 =
        // 8000.
        assertEquals("Coins 5|13|6500;Notes 20|4|8000;", rows(containers));
        assertEquals("Coins 5|500|2;Notes 20|2000|1;Coins 5|500|1;", rows("select b.Name, a.Value, a.Change from CashFlow a "
                + "join CashContainer b on a.CashContainer = b.CashContainerId where a.Service = ? order by CashFlowId",
                RaspuiStatus.getInstance().getServiceId()));
        // the row of a container counts from the page's construction and follows every stack
        ServiceAutoLoadPage.Row row = page.rows.get("" + coins);
        assertEquals(List.of("5.00", "3", "13", "450"), onEdt(() -> List.of(row.labelValue.getText(),
                row.labelAccepted.getText(), row.labelState.getText(), row.labelCapacity.getText())));
        assertEquals(2, page.rows.size());

        // Closing the page ends cash acceptance; the wait checks both that the menu is back and
        // that the flag is cleared.
        click("Close");
        waitFor(() -> shown() instanceof ServiceMenuPage && !RaspuiStatus.getInstance().isCashAccepted(), 10);
        onEdt(() -> null); // justHidden has ended
        // After the page is hidden, stacking is ignored again, so the counts stay at 13 and 4.
        cashIn("Coins 5", 500, 1);
        assertEquals("Coins 5|13|6500;Notes 20|4|8000;", rows(containers));
        // Each container gets one ServiceCash row, marked done, with its before and after values.
        // SumAdded is 6500 − 5000 = 1500 for the coins and 8000 − 6000 = 2000 for the notes.
        assertEquals("Coins 5|500|PLN|10|13|3|5000|6500|1500|0|0|done;Notes 20|2000|PLN|3|4|1|6000|8000|2000|0|0|done;",
                rows("select Name, Value, Currency, CountBefore, CountAfter, CountChange, SumBefore, SumAfter, SumAdded, "
                        + "CountGivenBack, SumGivenBack, case when Done is null then 'open' else 'done' end from ServiceCash "
                        + "where Service = ? order by ServiceCashId", RaspuiStatus.getInstance().getServiceId()));
        // Operations come in ServiceOpId order: one per stack, then leaving the page, then "Auto
        // pay in".
        assertEquals("Coin stacked into Coins 5, Value = 500;Bill stacked into Notes 20, Value = 2000;"
                + "Coin stacked into Coins 5, Value = 500;Leaving auto load;Auto pay in;",
                rows("select Operation from ServiceOp a join Service b on a.Service = b.ServiceId order by ServiceOpId"));
    }

    @Test
    void cardTerminalTestLogsTheExchangeStoresTheResultAndBackCancels() throws Exception {
        // An error alert is added first and the error count taken, so that the comparison after
        // the test shows the test adds no error alert.
        db.addAlert("test", "test.alert", "before the card terminal test", AlertSeverity.Error);
        String errors = rows("select count(*) from Alert where Severity = ?", "Error");
        CardTerminalTestPanel panel = open("Card terminal", CardTerminalTestPanel.class);
        // The label is read through onEdt, since Swing state belongs to the event thread.
        waitFor(() -> onEdt(() -> panel.labResult.isVisible()), 10);
        assertEquals(errors, rows("select count(*) from Alert where Severity = ?", "Error"));
        assertEquals(List.of("OK", "127.0.0.1"), onEdt(() -> List.of(panel.labResult.getText(), panel.labAddress.getText())));
        StyledDocument doc = panel.eLog.getStyledDocument();
        String log = onEdt(() -> doc.getText(0, doc.getLength()));
        // The whole exchange is logged, one frame per line, with the last line having no newline.
        assertEquals("<ENQ>\n<ACK>\n<STX>TEST<ETX>\n<STX>TEST OK<ETX>\n<ACK>", log);
        // The log's first character is red and its first <ACK> is blue.
        assertEquals(Color.red, StyleConstants.getForeground(doc.getCharacterElement(0).getAttributes()));
        assertEquals(Color.blue, StyleConstants.getForeground(doc.getCharacterElement(log.indexOf("<ACK>")).getAttributes()));
        assertEquals("cterm.test|OK;cterm.type|STX/ETX (emulated);cterm.address|127.0.0.1;",
                rows("select Class, Value from State where Class like 'cterm.%' order by StateId"));
        click("Back");

        // Port 0 picks a free port. Nothing ever accepts or answers on this socket, so the test
        // stops after sending <ENQ>.
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            db.setProperty("cterm.address", "127.0.0.1:" + silent.getLocalPort());
            CardTerminalTestPanel waiting = open("Card terminal", CardTerminalTestPanel.class);
            waitFor(() -> onEdt(() -> waiting.eLog.getText().equals("<ENQ>")), 10);
            // Going back while the test is still waiting stores CANCELLED as the cterm.test
            // result.
            click("Back");
            waitFor(() -> rows("select Value from State where Class = 'cterm.test'").equals("CANCELLED;"), 10);
        } finally {
            // The address is cleared in finally so that other tests get the emulated terminal
            // again.
            db.setProperty("cterm.address", "");
        }
    }

    @Test
    void debugApiEndsCashOutAndForcesSwitchesAndDeviceStatus() throws Exception {
        RaspuiStatus.getInstance().setAwaitingCashOut(true);
        // "cash-done" clears the awaiting-cash-out flag.
        api("cash-done", null);
        assertFalse(RaspuiStatus.getInstance().isAwaitingCashOut());

        // Each gpio call sets the State row for component 4 and adds a StateChange. The dev-status
        // call does the same for the hopper's "jammed" register.
        api("gpio", "{\"id\":4,\"value\":true}");
        assertEquals("true;", rows("select Value from State where Class = 'gpio' and Component = '4'"));
        api("gpio", "{\"id\":4,\"value\":false}");
        api("dev-status", "{\"device\":\"hopper\",\"register\":\"jammed\",\"value\":true}");
        assertEquals("false;", rows("select Value from State where Class = 'gpio' and Component = '4'"));
        // The first change of each state has a null OldValue because the state row did not exist
        // yet. The second gpio change has OldValue true.
        assertEquals("gpio|4|true|null;gpio|4|false|true;hopper|jammed|true|null;", rows("select Class, Component, NewValue, "
                + "OldValue from StateChange where Class in ('gpio', 'hopper') order by StateChangeId"));
    }
}
