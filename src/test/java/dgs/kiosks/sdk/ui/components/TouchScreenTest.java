/*
 * Drives the real screen with java.awt.Robot. Pressing a menu entry shows the touch marker,
 * releasing it opens the page, and pressing that page's Back button animates back to the menu,
 * leaving one entry in the page history. BackPage records each animation stage it is given, so the
 * test can check that hiding ran.
 */
package dgs.kiosks.sdk.ui.components;

import dgs.kiosks.sdk.KioskProgram;
import dgs.kiosks.sdk.RaspuiApplication;
import dgs.kiosks.sdk.paystation.basis.ServicePage;
import dgs.kiosks.sdk.paystation.pages.service.ServiceMenuPage;
import org.junit.jupiter.api.Test;

import java.awt.Component;
import java.awt.Point;
import java.awt.Robot;
import java.awt.event.InputEvent;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import static dgs.kiosks.sdk.KioskProgram.onEdt;
import static dgs.kiosks.sdk.KioskProgram.waitFor;
import static org.junit.jupiter.api.Assertions.*;

class TouchScreenTest {

    static class BackPage extends ServicePage {
        /**
         * A copy-on-write list, because stages are added by the screen's animation and read by the
         * test thread.
         */
        final List<RaspuiPage.AnimationStage> stages = new CopyOnWriteArrayList<>();
        final Button back = new Button();

        BackPage() {
            back.setText("Back");
            // goBack is what the test's second press triggers.
            back.addActionListener(e -> goBack());
            add(back);
            back.setBounds(8, 440, 104, 60);
        }

        @Override
        protected void animate(AnimationStage stage, double remaining) {
            stages.add(stage);
        }
    }

    private static void press(Robot robot, Component c) throws Exception {
        // The location is read on the event thread. The pointer is pressed at the component's
        // centre and not released, so the caller can check the screen while the press is held.
        Point p = onEdt(() -> c.getLocationOnScreen());
        robot.mouseMove(p.x + c.getWidth() / 2, p.y + c.getHeight() / 2);
        robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
        // waitForIdle returns once the press has been delivered through the event queue.
        robot.waitForIdle();
    }

    @Test
    void pressShowsTheMarkerAndGoingBackAnimatesToTheMenu() throws Exception {
        ServiceMenuPage menu = RaspuiApplication.getStartPage();
        BackPage page = new BackPage();
        // The entry is added before start, so the menu has it when it is first shown.
        menu.addEntry("Back page", () -> page);
        KioskProgram.start();
        TouchScreen screen = RaspuiApplication.getMainFrame().getTouchScreen();
        // A reset on the event thread brings the start page up as the selected page.
        onEdt(() -> { RaspuiApplication.getApplication().reset(); return null; });
        Button entry = onEdt(() -> {
            for (Component c : menu.getComponents())
                if (c instanceof Button && "Back page".equals(((Button) c).getText())) return (Button) c;
            return null;
        });
        Robot robot = new Robot();
        press(robot, entry);
        // While the pointer is held down, the touch marker is a child of the screen.
        assertTrue(onEdt(() -> screen.touchPointer.getParent() == screen));
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // A null animation means the transition to the page has finished.
        waitFor(() -> onEdt(() -> screen.getSelectedPage() == page && screen.animation == null), 10);

        press(robot, page.back);
        robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
        // Going back removes the page from the screen once the animation ends.
        waitFor(() -> onEdt(() -> screen.getSelectedPage() == menu && screen.animation == null && page.getParent() == null), 10);
        assertTrue(page.stages.contains(RaspuiPage.AnimationStage.Hiding));
        // After returning, the history stack holds just the menu.
        assertEquals(1, onEdt(() -> screen.pageHistoryStack.size()));
    }
}
