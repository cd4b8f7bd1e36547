/*
 * An invisible component that fires its action after three mouse presses within two seconds of the
 * first. Presses reach the mouse adapter registered in the no-argument constructor. The adapter
 * counts them in the shared fields firstClick and clickCount, and on the third press calls click.
 * click sends an ActionEvent carrying the action command to every listener chained by
 * AWTEventMulticaster. Until useInRuntime switches it, the component paints a dark translucent
 * overlay labelled HIDDEN so it can be found while designing; afterwards it paints nothing and
 * lets the parent show through.
 */
package dgs.kiosks.sdk.ui.components;

import java.awt.AWTEventMulticaster;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JComponent;

/**
 * An invisible area that fires an action when triggered (e.g. by a triple click)
 */
public final class HiddenField extends JComponent implements IRaspuiDesigntimeComponent {

    /**
     * Chooses the gesture that triggers the action; the press handler acts only on the
     * TipleClickInTwoSeconds case and ignores any other.
     */
    HiddenFieldTrigger fieldTrigger = HiddenFieldTrigger.TipleClickInTwoSeconds;

    ActionListener actionListener;
    String actionCommand = null;

    public String getActionCommand() {
        return actionCommand;
    }

    public void setActionCommand(String actionCommand) {
        this.actionCommand = actionCommand;
    }

    public void addActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        // Null listeners are ignored, and AWTEventMulticaster.add chains the new listener to those
        // already held, so this one field reaches all of them.
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void removeActionListener(ActionListener l) {
        if (l == null) {
            return;
        }
        actionListener = AWTEventMulticaster.remove(actionListener, l);
    }

    public HiddenField() {
        setOpaque(false);
        // The mouseAdapter field initializer runs before this constructor body even though it is
        // declared further down, so a non-null adapter is registered here.
        addMouseListener(mouseAdapter);
    }

    public HiddenField(String text, String actionCommand, int margin, int colorAspect) {
        // Calling this() makes sure the mouse adapter is registered and opacity cleared before the
        // action command is stored.
        this();
        setActionCommand(actionCommand);
    }

    protected boolean runtimeUse = false;

    /**
     * Switches the component to runtime mode (hides the design time overlay)
     */
    @Override
    public void useInRuntime() {
        // When a TouchScreen is found and it is not in runtime use, the call returns without
        // switching; when TouchScreen.find returns null the switch goes ahead.
        TouchScreen touchScreen = TouchScreen.find(this);
        if (touchScreen != null) {
            if (!touchScreen.isRuntimeUse()) {
                return;
            }
        }

        if (runtimeUse) {
            return;
        }
        runtimeUse = true;

        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        if (!runtimeUse) {
            g.setColor(new Color(0.0f, 0.0f, 0.0f, 0.5f));
            g.fillRect(0, 0, getWidth(), getHeight());
            g.setColor(Color.white);
            g.drawString("HIDDEN", 4, 12);
        }
    }

    public void click() {
        //give an event to EventListeners
        if (actionListener != null) {
            // The event id is 0 and the command is whatever setActionCommand last stored, which
            // may be null.
            actionListener.actionPerformed(new ActionEvent(this, 0, actionCommand));
        }
    }

    boolean mouseDown = false;
    long firstClick = 0l;
    int clickCount = 0;

    MouseAdapter mouseAdapter = new MouseAdapter() {
        public void mousePressed(java.awt.event.MouseEvent e) {
            // mouseDown is recorded even when the field is disabled, but presses on a disabled
            // field do not count toward the trigger.
            mouseDown = true;

            if (!isEnabled()) {
                return;
            }

            switch (fieldTrigger) {
                case TipleClickInTwoSeconds:
                    long now = System.currentTimeMillis();

                    // Example: after a quiet spell a press at t=0 finds firstClick + 2000 < now,
                    // so the window restarts with count 0. Presses at t=500 and t=1200 raise the
                    // count to 1 and 2, and the second of them fires click. A fourth press before
                    // t=2000 makes 3 and fires nothing, while a press after t=2000 starts a new
                    // window.
                    if (firstClick + 2000 < now) {
                        firstClick = now;
                        clickCount = 0;
                        break;
                    }
                    clickCount++;
                    if (clickCount == 2) {
                        click();
                    }
                    break;
                default:
                    break;
            }
        }

        public void mouseReleased(MouseEvent e) {
            mouseDown = false;
        }
    };

    public HiddenFieldTrigger getFieldTrigger() {
        return fieldTrigger;
    }

    public void setFieldTrigger(HiddenFieldTrigger fieldTrigger) {
        this.fieldTrigger = fieldTrigger;
    }

}
