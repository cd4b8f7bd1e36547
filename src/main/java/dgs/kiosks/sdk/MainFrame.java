/*
 * Builds the single window of the kiosk UI: a background filling the frame, either custom-painted
 * or black, with the fixed-size TouchScreen centred over it. start() must run after construction.
 * It picks the display from the com.display DB property, sets decoration and window state
 * according to debug mode, picks a look and feel, shows the frame, and then queues the animation
 * timer and the application reset on the event thread. In debug mode the frame is a normal
 * decorated window packed to the theme's screen size, instead of a maximised undecorated one.
 */
package dgs.kiosks.sdk;

import dgs.kiosks.sdk.data.DBHelper;
import dgs.kiosks.sdk.ui.components.GraphicsTheme;
import dgs.kiosks.sdk.ui.components.GraphicsThemeIntf;
import dgs.kiosks.sdk.ui.components.TouchScreen;
import dgs.kiosks.sdk.ui.components.UIAnimationTimer;

import eu.prideno.common.components.LayoutAdapter;
import eu.prideno.common.logging.Log;

import java.awt.Color;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.GraphicsConfiguration;
import java.awt.GraphicsDevice;
import java.awt.GraphicsEnvironment;
import java.awt.HeadlessException;
import java.awt.LayoutManager;
import java.awt.Rectangle;

import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

/**
 * Main application frame.
 */
public class MainFrame extends JFrame {

    /**
     * Background drawing component.
     */
    JComponent background = new JComponent() {

        @Override
        public void paintComponent(Graphics g) {
            // The painter comes from setBackgroundDraw; until one is set, the whole component is
            // filled black.
            if (backgroundDraw != null) backgroundDraw.draw(g, this);
            else {
                g.setColor(Color.black);
                g.fillRect(0, 0, getWidth(), getHeight());
            }
        }

    };


    /**
     * Touch screen component.
     */
    TouchScreen touchScreen;

    /**
     * Debug panel.
     */
    DebugPanel debugPanel = null;

    /**
     * Main application frame layout manager.
     */
    LayoutManager layoutManager = new LayoutAdapter() {

        @Override
        public void layoutContainer(Container parent) {
            // The background takes the full frame, while the touch screen keeps the theme's size
            // and is centred in the area inside the insets. For example, a 1920x1080 frame with no
            // insets and a 1280x800 theme gives x=320, y=140.
            background.setBounds(0, 0, getWidth(), getHeight());
            int w = getWidth() - getInsets().right - getInsets().left;
            int x = (w - desktopWidth) / 2;
            int h = getHeight() - getInsets().bottom - getInsets().top;
            int y = (h - desktopHeight) / 2;
            touchScreen.setBounds(x, y, desktopWidth, desktopHeight);
        }

        @Override
        public Dimension preferredLayoutSize(Container parent) {
            // This is only used by pack(), which start() calls in debug mode alone, so the debug
            // window opens at the theme's screen size.
            if (RaspuiApplication.isDebugMode()) return new Dimension(RaspuiApplication.getGraphicsTheme().getScreenWidth(), RaspuiApplication.getGraphicsTheme().getScreenHeight());
            return super.preferredLayoutSize(parent);
        }

    };

    final int desktopWidth;
    final int desktopHeight;

    final GraphicsThemeIntf theme;

    RaspuiApplication.DrawBackgroundIntf backgroundDraw;


    public MainFrame() throws HeadlessException {
        touchScreen = new TouchScreen(!RaspuiApplication.isDebugMode());
        theme = GraphicsTheme.getGraphicsThemeIntf();
        desktopWidth = theme.getScreenWidth();
        desktopHeight = theme.getScreenHeight();
    }

    void start() {
        setupDesktop();
        if (RaspuiApplication.isDebugMode()) {
            // Decoration must be set before pack() or setVisible() make the frame displayable,
            // because AWT rejects the change afterwards.
            setUndecorated(false);
            setExtendedState(JFrame.NORMAL);
        } else {
            setUndecorated(true);
            setExtendedState(JFrame.MAXIMIZED_BOTH);
        }
        setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        setupLookAndFeel();
        background.setOpaque(true);
        setLayout(layoutManager);
        // Order matters: Swing paints earlier-added children on top, so the touch screen must be
        // added before the background or it would be covered.
        add(touchScreen);
        add(background);
        if (RaspuiApplication.isDebugMode()) pack();
        setVisible(true);

        // setup all animations timers for smooth UI effects but deferred
        EventQueue.invokeLater(() -> UIAnimationTimer.start());

        // start the UI on deferred operation
        EventQueue.invokeLater(() -> {
            // This runs after the task that starts the animation timer, because both are queued on
            // the same event queue in that order.
            startUI();
        });
    }


    /**
     * Setup desktop properties
     */
    private void setupDesktop() {
        Log.debug("Acquiring graphics environment");
        GraphicsEnvironment graphicsEnvironment = GraphicsEnvironment.getLocalGraphicsEnvironment();
        Log.debug("Acquiring default screen device");
        GraphicsDevice graphicsDevice = graphicsEnvironment.getDefaultScreenDevice();
        Log.debug("Default device is " + graphicsDevice.getIDstring() + ". Checking current configuration");
        GraphicsConfiguration graphicsConfiguration = graphicsDevice.getDefaultConfiguration();
        Rectangle r = graphicsConfiguration.getBounds();
        Log.info("Currenct display mode is " + r.toString() + ", " + graphicsConfiguration.getColorModel().toString());
        // com.display picks a screen by index. For example, 1 on a two-screen system takes the
        // second screen's bounds, while an index beyond the last screen keeps the default screen's
        // bounds.
        int did = DBHelper.getDB().getPropertyInt("com.display");
        if (graphicsEnvironment.getScreenDevices().length > did) {
            r.setBounds(graphicsEnvironment.getScreenDevices()[did].getDefaultConfiguration().getBounds());
        }
        Log.debug("Setting up desktop...");
        setBounds(r);
    }

    /**
     * Setup UIManager LookAndFeel properties
     */
    private void setupLookAndFeel() {
        Log.debug("UIManager: Setting look and feel to Windows");
        try {
            // Look and feels are tried in order: Windows, then cross-platform, then system. If all
            // of them fail, the current one stays and start() carries on.
            UIManager.setLookAndFeel("com.sun.java.swing.plaf.windows.WindowsLookAndFeel");
        } catch (Exception lex) {
            Log.debug("UIManager: Setting Windows look and feel failed. Falling back to cross-platform");
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex) {
                Log.error(ex);
                Log.info("UIManager: Setting cross platform look and feel failed. Falling back to system look and feel");
                try {
                    UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
                } catch (ClassNotFoundException | IllegalAccessException | InstantiationException | UnsupportedLookAndFeelException ex2) {
                    Log.error(ex2);
                    Log.info("UIManager: Setting platform-specific look and feel failed. The application must look funny right now...");
                }
            }
        }
    }

    private void startUI() {
        // Runs only from the task that start() queues on the event thread, after the frame has
        // been made visible.
        RaspuiApplication.getApplication().reset();
    }

    public TouchScreen getTouchScreen() {
        return touchScreen;
    }

    /**
     * This only stores the painter and triggers no repaint, so the new background appears on the
     * next repaint of the frame.
     */
    void setBackgroundDraw(RaspuiApplication.DrawBackgroundIntf backgroundDraw) {
        this.backgroundDraw = backgroundDraw;
    }

}
