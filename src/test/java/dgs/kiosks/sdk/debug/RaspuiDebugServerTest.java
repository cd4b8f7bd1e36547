/*
 * Exercises the running kiosk program's debug API and its status socket. The API covers the page
 * description, clicks by name, point and value, click recording, busy, reset and wait, and a JPEG
 * screen capture. The program is started once. An "Api page" entry is added to the start page, and
 * a reset brings the service menu up before any test runs. The tests see the UI mostly through the
 * JSON that the "page" call returns, and they poll it with waitFor because clicks and resets take
 * effect asynchronously.
 */
package dgs.kiosks.sdk.debug;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import dgs.kiosks.sdk.KioskProgram;
import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.ui.components.Label;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.awt.EventQueue;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicBoolean;

import static dgs.kiosks.sdk.KioskProgram.api;
import static dgs.kiosks.sdk.KioskProgram.onEdt;
import static dgs.kiosks.sdk.KioskProgram.waitFor;
import static org.junit.jupiter.api.Assertions.*;

class RaspuiDebugServerTest {

    static class ApiPage extends ServicePage {
    }

    @BeforeAll
    static void start() throws Exception {
        KioskProgram.start();
        // The click by value "Api page" in the first test finds this entry on the service menu.
        RaspuiApplication.getStartPage().addEntry("Api page", ApiPage::new);
        // Resetting first makes the service menu the shown page, which the first test waits for by
        // its name "ServiceMenuPage".
        api("reset", null);
    }

    /**
     * Reads only the "name" field of the page JSON, so waitFor conditions can compare it with a
     * class name.
     */
    private static String pageName() throws Exception {
        return JsonParser.parseString(api("page", null)).getAsJsonObject().get("name").getAsString();
    }

    @Test
    void pageClickRecordBusyAndResetDriveTheShownPage() throws Exception {
        waitFor(() -> pageName().equals("ServiceMenuPage"), 10);
        JsonArray elements = JsonParser.parseString(api("page", null)).getAsJsonObject().getAsJsonArray("elements");
        // Element 0 of the list is the page itself; its components follow it.
        assertEquals("Page", elements.get(0).getAsJsonObject().get("type").getAsString());
        assertTrue(elements.toString().contains("{\"type\":\"Label\",\"name\":\"labTitle\",\"value\":\"Service menu\""), elements.toString());

        // A click whose name matches no component answers "false" instead of failing the request.
        assertEquals("false", api("click", "{\"factor\":\"name\",\"value\":\"no such name\"}").trim());
        // Recording is asked for before the point click, so that later "record" calls return a
        // JSON array holding the press; the loop below polls until that array is non-empty.
        api("record", null);
        assertEquals("true", api("click", "{\"factor\":\"point\",\"x\":700,\"y\":1000}").trim());
        // waitFor returns the first non-null value the supplier gives, here the first recorded
        // press.
        JsonObject press = waitFor(() -> {
            JsonArray clicks = JsonParser.parseString(api("record", null)).getAsJsonArray();
            return clicks.isEmpty() ? null : clicks.get(0).getAsJsonObject();
        }, 10);
        assertEquals("Page", press.getAsJsonObject("element").get("type").getAsString());
        // The point (700, 1000) hits no child component, so the press is recorded on the Page, and
        // its componentX equals the x that was sent.
        assertEquals(700, press.get("componentX").getAsInt());

        assertEquals("true", api("click", "{\"factor\":\"value\",\"value\":\"Api page\"}").trim());
        waitFor(() -> pageName().equals("ApiPage"), 10);
        // "busy" answers "false" once the newly shown page has settled.
        assertEquals("false", api("busy", null).trim());
        api("reset", null);
        waitFor(() -> pageName().equals("ServiceMenuPage"), 10);
        api("wait", null);
    }

    @Test
    void clickFindsAndClicksTheComponentOnTheEventThread() throws Exception {
        AtomicBoolean onEventThread = new AtomicBoolean();
        // The probe only notes whether the debug click reached it on the AWT event dispatch
        // thread.
        Label probe = new Label("probe") {
            @Override
            public void debugClick(int x, int y) {
                onEventThread.set(EventQueue.isDispatchThread());
            }
        };
        // The probe is added on the event thread because Swing component trees are changed there.
        onEdt(() -> RaspuiApplication.getMainFrame().getTouchScreen().getSelectedPage().add(probe));
        try {
            assertEquals("true", api("click", "{\"factor\":\"value\",\"value\":\"probe\"}").trim());
            // This is read right after the API call returns, so the debug click must already have
            // run when "true" came back.
            assertTrue(onEventThread.get());
        } finally {
            // Removing the probe in finally keeps it from being matched by later clicks by value.
            onEdt(() -> { probe.getParent().remove(probe); return null; });
        }
    }

    @Test
    void screenIsAJpegOfTheDisplay() throws Exception {
        byte[] jpeg = KioskProgram.apiBytes("screen", null);
        // A JPEG stream starts with the SOI marker bytes 0xFF 0xD8.
        assertEquals((byte) 0xFF, jpeg[0]);
        assertEquals((byte) 0xD8, jpeg[1]);
    }

    @Test
    void statusSocketSendsTheStatusWhenAValueChanges() throws Exception {
        try (Socket socket = new Socket("127.0.0.1", 49088)) {
            // With a 10000 ms read timeout, a status message that never comes fails the test
            // instead of hanging it.
            socket.setSoTimeout(10000);
            DataInputStream in = new DataInputStream(socket.getInputStream());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            // Each message read here is an int 1, then a length int, then that many UTF-8 bytes of
            // status JSON. One arrives as soon as the connection opens.
            assertEquals(1, in.readInt());
            assertTrue(new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8).contains("\"cashAccepted\":false"));
            // After each message an int 0 is written back.
            out.writeInt(0);
            // Changing a single status value is enough to make the server push a new message.
            RaspuiStatus.getInstance().setCashAccepted(true);
            try {
                assertEquals(1, in.readInt());
                assertTrue(new String(in.readNBytes(in.readInt()), StandardCharsets.UTF_8).contains("\"cashAccepted\":true"));
                out.writeInt(0);
            } finally {
                // Restored in finally so that other tests see cash not accepted.
                RaspuiStatus.getInstance().setCashAccepted(false);
            }
        }
    }
}
