package dgs.kiosks.sdk;

import dgs.kiosks.sdk.data.KioskDatabaseSchema;
import dgs.kiosks.sdk.debug.RaspuiDebugServer;
import dgs.kiosks.sdk.paystation.services.BaseSyncService;
import dgs.kiosks.sdk.paystation.pages.service.ServiceMenuPage;
import dgs.kiosks.sdk.ui.components.GraphicsTheme;
import dgs.kiosks.sdk.ui.components.GraphicsThemeIntf;
import dgs.kiosks.sdk.ui.components.TouchScreen;
import dgs.kiosks.sdk.ui.components.lang.Language;

import eu.prideno.common.sdb.client.SdbClientConnection;
import eu.prideno.common.sdb.client.SdbManagementSystem;
import eu.prideno.common.version.Version;
import eu.prideno.db.DB;

import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.io.File;
import java.util.HashMap;

import javax.swing.JComponent;

/**
 * The kiosk program: connects the database, opens the main window with the start page and, in
 * debug mode, starts the debug API.
 */
public class RaspuiApplication {

    /**
     * Draws the main window's background around the touch screen.
     */
    public interface DrawBackgroundIntf {
        void draw(Graphics g, JComponent component);
    }

    private static RaspuiApplication application;
    private static MainFrame mainFrame;
    private static ServiceMenuPage startPage;

    /**
     * Starts the kiosk.
     * @param args the database name (default "kiosk")
     * @throws Exception when the start fails
     */
    public static void main(String[] args) throws Exception {
        DB.startDatabase(args.length > 0 ? args[0] : "kiosk", SdbManagementSystem.Postgres, KioskDatabaseSchema.class);
        DB.getDB().getSdbClient().addListener(MidlandKiosk.createDatabaseMetricsListener());
        MidlandKiosk.enable("kiosk");
        HashMap<Class, Object> provisioned = new HashMap<>();
        provisioned.put(SdbClientConnection.class, DB.getDB());
        // the one sync with the management server: properties sync.enabled, sync.id, sync.url, sync.user, sync.password
        new BaseSyncService() {
            {
                propertyNamePrefix = "sync";
            }
        }.start(provisioned);
        GraphicsTheme.setGraphicsThemeIntf(new GraphicsTheme());
        Language.load(new File("config/language.lang"));
        application = new RaspuiApplication();
        EventQueue.invokeAndWait(() -> {
            mainFrame = new MainFrame();
            mainFrame.setBackgroundDraw((g, c) -> getGraphicsTheme().paintBackground((Graphics2D) g, "frame"));
            mainFrame.start();
        });
        if (isDebugMode())
            RaspuiDebugServer.start();
    }

    /**
     * @return true in debug mode (the design mode of {@link Version}): a window of the theme's size
     * and the debug API
     */
    public static boolean isDebugMode() {
        return Version.DESIGN_MODE;
    }

    public static GraphicsThemeIntf getGraphicsTheme() {
        return GraphicsTheme.getGraphicsThemeIntf();
    }

    public static RaspuiApplication getApplication() {
        return application;
    }

    public static MainFrame getMainFrame() {
        return mainFrame;
    }

    /**
     * @return the start page, the service menu
     */
    public static synchronized ServiceMenuPage getStartPage() {
        if (startPage == null)
            startPage = new ServiceMenuPage();
        return startPage;
    }

    public static SdbClientConnection getDb() {
        return DB.getDB();
    }

    /**
     * Clears the page history and shows the start page.
     */
    public void reset() {
        TouchScreen touchScreen = mainFrame.getTouchScreen();
        touchScreen.clearPageHistory();
        touchScreen.switchToPage(getStartPage());
    }

}
